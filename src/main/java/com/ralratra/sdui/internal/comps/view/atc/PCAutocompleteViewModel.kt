/*
 * Pairs a display label with a Value, exposing them as the option's label and payload.
 */
package com.ralratra.sdui.internal.comps.view.atc

import java.io.Serializable

data class PCAutocompleteViewModel(
   val label: String,
   val value: Value,
): AutocompleteOption, Serializable {

   override val optionLabel: String
      get() = this.label

   override val optionModel: Any
      get() = this.value
}
