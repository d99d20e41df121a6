/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorvenor.plugin.api;

public class PluginCallback {
}
