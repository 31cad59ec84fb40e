package com.ralratra.sdui.internal.comps.model.component

import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle

/**
 * Interface for components that support style configuration.
 *
 * Implementing this interface allows components to be styled with a specific
 * [LayoutStyle].
 *
 */
interface Styled {

    /**
     * The layout style to be applied to the component.
     *
     * Can be null if the component does not support custom layout styling.
     */
    val style: LayoutStyle?
}
