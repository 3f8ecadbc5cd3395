/*
 * Declares the two settings whose names Main's settings handlers match exactly, with defaults 9321
 * and Off.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.annotations.TPSettings;

public class PluginSettings {

    @TPSettings(name = "OBS Websocket Port", defValue = "9321")
    public void settingWebSocketPort() {

    }

    @TPSettings(name = "Enable Extended logging", defValue = "Off")
    public void settingExtendedLogging() {

    }
}
