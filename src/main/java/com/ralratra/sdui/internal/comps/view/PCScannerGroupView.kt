package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.ScannerComponent
import com.ralratra.sdui.internal.comps.model.ScrollComponent
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.MarginStyle

/**
 * Container group view that combines a barcode/QR scanner with a set of
 * data-display components.
 *
 * [PCScannerGroupView] shows a [PCScannerView] for scanning.
 * When the scanner delivers a decode result, the scanner is hidden
 * and the group switches to a read-only [resultLayout] that shows the
 * decoded data mapped to the components defined in [ScannerComponent.scannerData].
 */
internal class PCScannerGroupView(context: Context, private val group: ScannerComponent): PcGroupView(context) {
    private val scannedComponents: HashSet<ComponentModel<*, *>> = HashSet()
    /**
     * Assigned only in addScanner, so onPause checks that the screen group provided a
     * BarcodeScanner row.
     */
    private lateinit var scannerView: PCScannerView
    private var contentLayout: LinearLayout
    private var resultLayout: LinearLayout

    init {
        clipChildren = false
        orientation = VERTICAL

        // Create a container layout for the scanner and other components
        contentLayout = LinearLayout(context).apply {
            clipChildren = false
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            )
        }
        addView(contentLayout)

        // Create a container layout for the results
        resultLayout = LinearLayout(context).apply {
            clipChildren = false
            orientation = VERTICAL
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            visibility= GONE
        }
        addView(resultLayout)

        val screenGroup = group.screenGroup
        if (screenGroup != null) {
            // Rows are built only when the screen group has rows. An empty group leaves both
            // layouts empty.
            if(screenGroup.rows.isNotEmpty()){
                buildRows()
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (::scannerView.isInitialized) {
            scannerView.onPause(owner)
        }
    }

    override fun applyStyle(style: MarginStyle) {
    }

    private fun updateVisibility() {
        // Loop through scanned components and check if any are invalid
        var isAllValid = true
        // The switch to results is blocked only by a PCI component that is valid yet has a null
        // value2.
        for (component in scannedComponents) {
            if(component.isPciModel){
                val valueComponent = component as ValueComponent<*>
                if(valueComponent.isValid){
                    if(valueComponent.value == null){
                        isAllValid = false
                    }
                }
            }
        }
        // If all components are valid, show the result view
        if (isAllValid) {
            contentLayout.visibility = GONE
            resultLayout.visibility = VISIBLE
        }
    }


    fun buildRows() {
        val screenGroup = group.screenGroup!!
        for (row in screenGroup.rows) {
            // Only rows holding exactly one component are handled. Rows with several components
            // are skipped.
            if (row.components.size == 1) {
                val component = row.components[0] as ComponentModel<*, *>
                // The scanner goes into contentLayout. Every other component is rendered into
                // resultLayout, which stays hidden until a scan result arrives.
                if(component.libraryName == "BarcodeScanner" && component is ScrollComponent) {
                    addScanner(component)
                } else {
                    group.buildRowView(row, screenGroup, resultLayout)
                    scannedComponents.add(component)
                }
            }
        }
    }

    private fun addScanner(scannerComponent: ScrollComponent) {
        scannerView = scannerComponent.createView(context)
        // The scanner receives the group's lifecycle events, such as pause and resume.
        group.addLifecycleObserver(scannerView)
        scannerView.onScanListener = object: DecodeResultCallback {
            override fun onDecodeResult(decodeResultJsonObject: JsonObject) {
                // The result view is shown before the fields are filled, and it stays shown even
                // if no mapping matches.
                contentLayout.visibility = GONE
                resultLayout.visibility = VISIBLE

                // Map jsonObject to scannedComponents
                group.scannerData?.barcodeDataToComponentMap?.forEach { dataKeyToEndpoint ->
                    val scannedValue = decodeResultJsonObject.get(dataKeyToEndpoint.key)
                        ?.let { runCatching { it.asString }.getOrNull() } ?: ""
                    // Only the first component with a matching endpoint is updated.
                    val component = scannedComponents.firstOrNull {
                            it.endpoint == dataKeyToEndpoint.value
                        }
                    if (component is ComponentValueUpdater) {
                        component.updateComponentValue(scannedValue,true)
                    }
                }
            }
        }
        contentLayout.addView(scannerView)
        // The scanner joins scannedComponents, so endpoint lookups and the validity loop also see
        // it.
        scannedComponents.add(scannerComponent)
    }
}
