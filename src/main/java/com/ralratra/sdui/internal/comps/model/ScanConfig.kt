/*
 * Pairs a string map keyed by barcode data with a scanner component name.
 */
package com.ralratra.sdui.internal.comps.model

data class ScanConfig(
    val barcodeDataToComponentMap: HashMap<String, String>,
    val scannerComponentName: String
)
