/*
 * Holds one carousel page's data; every field may be null.
 */
package com.ralratra.sdui.internal.comps.view.cars

internal data class PCCarouselSlide(
    val priority: Int?,
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
)
