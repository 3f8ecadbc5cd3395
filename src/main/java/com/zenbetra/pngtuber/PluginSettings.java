package com.zenbetra.pngtuber;

/**
 * Methods with empty bodies and no behaviour.
 */
public class PluginSettings {

    public void funcAccessToken() {

    }

    public void bogusLogFunction5() {

    }
}
