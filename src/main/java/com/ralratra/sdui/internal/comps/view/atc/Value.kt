/*
 * Ten string fields forming an option's payload, serializable so it can travel with its
 * PCAutocompleteViewModel.
 */
package com.ralratra.sdui.internal.comps.view.atc

import java.io.Serializable

data class Value(
   val aux_sym: String,
   val body: String,
   val cyl: String,
   val make: String,
   val make_sym: String,
   val model: String,
   val model_sym: String,
   val style_sym: String,
   val wheel: String,
   val year: String
): Serializable
