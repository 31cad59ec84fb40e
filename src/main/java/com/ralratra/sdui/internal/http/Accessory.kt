package com.ralratra.sdui.internal.http

/**
 * Contains the component accessory type
 */
data class Accessory(val accessoryType: String)
