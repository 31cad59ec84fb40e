/*
 * Holds the state of a date picker component that is filled from JSON. updateFromJson reads the
 * title, formats and mode, and seeds selectedDate from a hint. loadValidators then derives minDate
 * and maxDate for the current mode, and updateComponentValue turns an incoming string into
 * selectedDate and a display text. createView builds and keeps the PcDatePickerView. refresh calls
 * that view directly, so createView must run first. isValid only reports the flag given to
 * setRequired, and rawValue exposes selectedDate rather than the string value.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.KeyboardStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.validation.DateRangeRule
import com.ralratra.sdui.internal.comps.view.PcDatePickerView
import com.ralratra.sdui.internal.util.AppUtils
import org.threeten.bp.LocalDateTime
import java.util.Date

internal class DatePickerModel : ComponentModel<KeyboardStyle, PcDatePickerView>(), ValueComponent<String?>, ComponentValueUpdater, Refreshable {
    companion object {
        const val DATE_PICK_MODE_YM = "YM"
        const val DATE_PICK_MODE_YMD = "YMD"
        const val DATE_PICK_MODE_YMDT = "YMDT"
        const val DEFAULT_VALUE_FORMAT = "yyyy-MM-dd"
        const val DATETIME_VALUE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
        const val DEFAULT_DISPLAY_FORMAT = "MMM dd, yyyy"
        const val TIME_SEPARATOR = "T"
    }
    var title: String = ""

    override var value: String? = null
        private set

    /**
     * Stores the string, then notifies the listener if one is attached.
     */
    override fun setValue(value: String?) {
        this.value = value
        listener?.notifyChanged()
    }

    var valueText: String = ""

    var readOnly: Boolean = true
    var dateValueFormat: String = DEFAULT_VALUE_FORMAT
    var dateDisplayFormat: String = DEFAULT_DISPLAY_FORMAT
    /**
     * Starts as YMD, but updateFromJson falls back to YM when the key is missing.
     */
    var datePickMode = DATE_PICK_MODE_YMD
    /**
     * This is the lower bound before month rounding. In YMDT it equals minDate, and YMD never sets
     * it.
     */
    var rawMinDate: LocalDateTime? = null
    var minDate: LocalDateTime? = null
    var maxDate: LocalDateTime? = null
    var selectedDate: LocalDateTime? = null
    override var style = KeyboardStyle()
    private lateinit var pcPickerView: PcDatePickerView

    private var enabled: Boolean = true
    override var listener: ValueComponent.ChangeListener? = null

    override var validators = ArrayList<BaseValidator>()

    override fun refresh() {
        pcPickerView.performInputClick()
    }

    override val layoutStyle: LayoutStyle
        get() = style.contentStyle.componentBorderStyle

    override val backgroundStyle: ShadowStyle
        get() = style.contentStyle.componentFrameStyle

    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        if (newValue is String) {
            // The listener fires on this call, before selectedDate and valueText are
            // recomputed.
            setValue(newValue)
            // YMDT parses straight to a LocalDateTime with dateValueFormat. The other modes parse
            // to a Date and convert it.
            selectedDate =
                if (datePickMode == DATE_PICK_MODE_YMDT) AppUtils.helpers.parseLocalDateTime(
                    newValue,
                    dateValueFormat
                )
                else {
                    val date =
                        AppUtils.helpers.parseDate(newValue, dateValueFormat)
                    AppUtils.helpers.dateToLocalDateTime(date)
                }
            valueText = AppUtils.helpers.formatTemporal(selectedDate, dateDisplayFormat)
            // The isInitialized check lets this run before createView, for example from
            // onJsonBound. If selectedDate converts to null, the view shows the current date.
            if (updateView && ::pcPickerView.isInitialized) {
                val date = AppUtils.helpers.localDateTimeToDate(selectedDate)
                pcPickerView.setDate(date ?: Date())
            }
        }
    }

    override fun onJsonBound(jsonObject: JsonObject) {
        // JSON null and objects fail the primitive check, so they leave the value untouched.
        // Numbers and booleans arrive as their string form.
        if (jsonObject.has("value") && jsonObject["value"].isJsonPrimitive) {
            updateComponentValue(jsonObject["value"]?.asString ?: "")
        }
    }

    override fun updateFromJson(jsonObject: JsonObject) {
        title = jsonObject.get("title")?.asString ?: ""
        // This is the raw value string, not yet run through dateDisplayFormat. It is replaced only
        // when updateComponentValue runs.
        valueText = jsonObject.get("value")?.asString ?: ""
        readOnly = jsonObject.get("readOnly")?.asBoolean ?: true
        // A missing key gives YM here, not the YMD used as the property's starting value.
        datePickMode = jsonObject.get("datePickMode")?.asString ?: DATE_PICK_MODE_YM
        dateValueFormat = jsonObject.get("dateValueFormat")?.asString ?: DEFAULT_VALUE_FORMAT
        dateDisplayFormat = jsonObject.get("dateDisplayFormat")?.asString ?: DEFAULT_DISPLAY_FORMAT

        //parse hint date;
        val dateText = jsonObject.get("hint")?.asString
        // The hint only seeds selectedDate. value and valueText are left as they are.
        if (dateText != null) {
            if (datePickMode == DATE_PICK_MODE_YMDT) {
                selectedDate = AppUtils.helpers.parseLocalDateTime(dateText, dateValueFormat)
            } else {
                val date = AppUtils.helpers.parseDate(dateText, dateValueFormat)
                selectedDate = AppUtils.helpers.dateToLocalDateTime(date)

            }
        }


    }

    /**
     * Copies the pick mode into every DateRangeRule so each one uses this component's mode. It
     * must run after validators are loaded and the mode is set.
     */
    override fun prepare() {
        for (validator in validators) {
            if (validator is DateRangeRule) {
                validator.dateMode = datePickMode
            }
        }
    }


    override fun loadValidators(jsonArray: JsonArray?) {
        // The base validators load first. The bounds are then read from the same array, so
        // datePickMode must already be set.
        super<ValueComponent>.loadValidators(jsonArray)
        when (datePickMode) {
            DATE_PICK_MODE_YM -> {

                // YM and YMD always parse their bounds with DEFAULT_VALUE_FORMAT, whatever
                // dateValueFormat is.
                val date = AppUtils.helpers.parseDate(
                    findMetadataField(jsonArray, "minDate"),
                    DEFAULT_VALUE_FORMAT
                )
                rawMinDate = AppUtils.helpers.dateToLocalDateTime(date)
                // When no minDate parses, minDate keeps its earlier value.
                rawMinDate?.let {
                    minDate = ensureFirstOfMonth(it)
                }
                maxDate = AppUtils.helpers.dateToLocalDateTime(
                    AppUtils.helpers.parseDate(
                        findMetadataField(jsonArray, "maxDate"),
                        DEFAULT_VALUE_FORMAT
                    )
                )
            }
            DATE_PICK_MODE_YMD -> {

                minDate = AppUtils.helpers.dateToLocalDateTime(
                    AppUtils.helpers.parseDate(
                        findMetadataField(jsonArray, "minDate"),
                        DEFAULT_VALUE_FORMAT
                    )
                )
                maxDate = AppUtils.helpers.dateToLocalDateTime(
                    AppUtils.helpers.parseDate(
                        findMetadataField(jsonArray, "maxDate"),
                        DEFAULT_VALUE_FORMAT
                    )
                )
            }
            DATE_PICK_MODE_YMDT -> {
                // Datetime bounds come from the minDatetime and maxDatetime fields and are parsed
                // with DATETIME_VALUE_FORMAT.
                rawMinDate = AppUtils.helpers.parseLocalDateTime(
                    findMetadataField(jsonArray, "minDatetime"),
                    DATETIME_VALUE_FORMAT
                )
                minDate = rawMinDate
                maxDate = AppUtils.helpers.parseLocalDateTime(
                    findMetadataField(jsonArray, "maxDatetime"),
                    DATETIME_VALUE_FORMAT
                )
            }
        }
    }

    /**
     * Moves a mid-month minimum to the start of the next month. For example, the 15th at 10:30
     * becomes the 1st of the next month at 00:00:00, and a December date rolls into January.
     * Nanoseconds are not cleared. A date already on day 1 is returned unchanged, time included.
     */
    fun ensureFirstOfMonth(theMinDate: LocalDateTime): LocalDateTime {
        if (theMinDate.dayOfMonth != 1) {
            return theMinDate.plusMonths(1).withDayOfMonth(1).withHour(0).withMinute(0)
                .withSecond(0)
        }
        return theMinDate
    }

    override fun setRequired(requires: Boolean) {
        // Stored in enabled, which isValid returns directly.
        enabled = requires
    }

    override val isValid: Boolean
        get() = enabled

    override val rawValue: Any?
        get() = selectedDate

    override fun createView(context: Context): PcDatePickerView {
        // Styles are applied before the view is built and styled. The context must be a
        // FragmentActivity or the cast throws.
        this.applyStyles()
        pcPickerView = PcDatePickerView(context as FragmentActivity, this)
        pcPickerView.applyStyle(style)
        return pcPickerView
    }
}
