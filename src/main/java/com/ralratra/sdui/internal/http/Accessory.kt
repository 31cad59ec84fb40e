package com.ralratra.sdui.internal.http

/**
 * Contains the component accessory type
 */
internal data class Accessory(val accessoryType: String)
