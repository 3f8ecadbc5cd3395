package com.zenbetra.pngtuber;

/**
 * Placeholder class with no members.
 */
public class PluginStates {


    // NO states implemented.

}
