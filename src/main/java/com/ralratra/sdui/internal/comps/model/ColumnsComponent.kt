/*
 * Models a two-column summary cell whose column settings come from JSON and whose value and
 * validity are held for posting. updateFromJson parses optional left and right column objects with
 * Gson, applyStyles copies their column types into the shared TwoColumnStyle, and createView runs
 * applyStyles before building the view and applying that style. Layout and background styles are
 * read from the same style object, so replacing style changes them too.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.ValueComponent.ChangeListener
import com.ralratra.sdui.internal.comps.style.TwoColumnStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PcTwoColumnSummaryView
import com.ralratra.sdui.internal.util.AppUtils

internal class ColumnsComponent: ComponentModel<TwoColumnStyle, PcTwoColumnSummaryView>(),ValueComponent<Any?>
{
    var leftColumn: ColumnSettings? = null
    var rightColumn: ColumnSettings? = null
    override var value: Any? = null
        private set
    // Set through setRequired; true by default so the cell's value is posted
    private var enabled: Boolean = true
    override var listener: ChangeListener? = null
    override var validators: ArrayList<BaseValidator> = ArrayList()
    /**
     * The reference to the PcTwoColumnSummaryView.
     */
    private var columnsView: PcTwoColumnSummaryView? = null
    override var style = TwoColumnStyle()
    /**
     * Alias of style, so every read sees the current style object even after style is reassigned.
     */
    private val columnsStyle get() = style
    override val rawValue: Any?
        get() = value
    /**
     * Validity is simply the flag set by setRequired; no validator in the list is run here.
     */
    override val isValid: Boolean
        get() = enabled

    override val layoutStyle: LayoutStyle
        get() = columnsStyle.frameStyle
    override val backgroundStyle: ShadowStyle
        get() = columnsStyle.cornerStyle

    override fun setRequired(required: Boolean) {
        this.enabled = required
    }
    override fun setValue(value: Any?) {
        // Only strings or null are accepted; any other type fails the cast with
        // ClassCastException.
        this.value = value as String?
    }

    override fun prepare() {

    }

    /**
     * A key that is missing or not a JSON object leaves the previous settings untouched, so a
     * partial update keeps the other column.
     */
    override fun updateFromJson(obj: JsonObject) {
        var elem = obj.get("leftColumn")
        if(elem != null && elem is JsonObject)
        {
            leftColumn = AppUtils.gson.fromJson(elem, ColumnSettings::class.java)
        }
        elem = obj.get("rightColumn")
        if(elem != null && elem is JsonObject)
        {
            rightColumn = AppUtils.gson.fromJson(elem, ColumnSettings::class.java)
        }
    }

    /**
     * Runs the base styling first, then overrides a column type only when that column's settings
     * exist and carry a non-null columnType, keeping the style's existing type otherwise.
     */
    override fun applyStyles() {
        super.applyStyles()
        if(leftColumn != null){
            leftColumn!!.columnType?.let { columnsStyle.leftColumn.columnType = it }
        }
        if(rightColumn != null){
            rightColumn!!.columnType?.let { columnsStyle.rightColumn.columnType = it }
        }
    }
    override fun createView(context: Context): PcTwoColumnSummaryView {
        // applyStyles() must run before applyStyle so the applied style already carries the column types.
        applyStyles()
        columnsView = PcTwoColumnSummaryView(context, this)
        columnsView!!.applyStyle(columnsStyle)
        return columnsView!!
    }

    /**
     * ColumnSettings.columnType is a plain String, not this enum, so applyStyles copies the JSON
     * string as-is without checking it against these constants.
     */
    enum class ColumnType(val value: String){
        NONE("none"),
        SINGLE_TEXT("singleText"),
        DOUBLE_TEXT("doubleText"),
        IMAGE("image"),
        ICON("icon"),
        ICON_AND_TEXT("iconAndText");
    }

    /**
     * Filled by Gson from the leftColumn or rightColumn object; every field is nullable, and only
     * columnType is read in this model.
     */
    data class ColumnSettings(
        val columnType: String?,
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?,
        val height: String?,
        val distanceBetweenIconAndText: String?,
        val orientation:String?,
        val iconColor:String?,
        val iconUrl:String?,
        val iconHeight: String?
    )
}
