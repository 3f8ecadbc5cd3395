/*
 * Declares no Touch Portal events; the class body is empty.
 */
package com.zenbetra.pngtuber;

public class PluginEvents {
}
