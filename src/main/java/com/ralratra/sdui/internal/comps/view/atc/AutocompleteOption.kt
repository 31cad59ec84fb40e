/*
 * Defines a dropdown entry as a display label plus an untyped payload.
 */
package com.ralratra.sdui.internal.comps.view.atc

interface AutocompleteOption {
    val optionLabel: String
    val optionModel: Any
}
