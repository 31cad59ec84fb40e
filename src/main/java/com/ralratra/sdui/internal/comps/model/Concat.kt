package com.ralratra.sdui.internal.comps.model

/**
 * Kotlin forms of [StringConcat.concat], called as a function and as an extension.
 */
fun concat(x: String, y: String): String = StringConcat.concat(x, y)

@JvmName("concatTo")
fun String.concat(other: String): String = StringConcat.concat(this, other)
