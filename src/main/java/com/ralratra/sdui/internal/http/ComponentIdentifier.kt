package com.ralratra.sdui.internal.http

/**
 * Identifies a component by its component group name and component name.
 */
data class ComponentIdentifier(
    val componentGroupName: String,
    val componentName: String,
    val excludeFromRequestBody: Boolean? = null
) {
    /**
     * For example, group "address" and name "zip" give "address.zip".
     */
    val identifierName get() = componentGroupName + "." + componentName
}
