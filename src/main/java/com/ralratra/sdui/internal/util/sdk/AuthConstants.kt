package com.ralratra.sdui.internal.util.sdk

// Constants for authentication.
const val AUTH_NAME = "Auth"
