/*
 * Checks a date-time value against optional minimum and maximum dates read from metadata in
 * "yyyy-MM-dd" form and parsed in UTC. validate converts the value to UTC before comparing. For
 * the maximum only, it first drops the fields below the precision named by dateMode.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.util.AppUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

class DateRangeRule : BaseValidator() {
    /**
     * Must be set before validate reaches the maximum check with maxDateTime present, or reading
     * it throws.
     */
    lateinit var dateMode: String
    var minDateText = ""
    var minDateTime: ZonedDateTime? = null
    var maxDateText = ""
    var maxDateTime: ZonedDateTime? = null

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }

        if (!jsonObject.has(KEY_METADATA) || !jsonObject.get(KEY_METADATA).isJsonObject) return

        jsonObject.get(KEY_METADATA).asJsonObject.let { md ->
            if (md.has(KEY_MIN_DATE)) {
                minDateText = md.get(KEY_MIN_DATE).asString
                minDateTime = AppUtils.helpers.parseZonedDate(minDateText, DATE_PATTERN, ZoneOffset.UTC)
            }
            if (md.has(KEY_MAX_DATE)) {
                maxDateText = md.get(KEY_MAX_DATE).asString
                maxDateTime = AppUtils.helpers.parseZonedDate(maxDateText, DATE_PATTERN, ZoneOffset.UTC)
            }
        }
    }

    /**
     * Null passes and a non-LocalDateTime gives "Error". The minimum is compared against the full
     * value; only the maximum check truncates it.
     */
    override fun validate(value: Any?): String {
        return if (value == null) {
            OK
        } else if (value !is LocalDateTime) {
            "Error"
        } else if (minDateTime != null && minDateTime!!.isAfter(AppUtils.helpers.toUtcZonedDateTime(value))
            || maxDateTime != null && AppUtils.helpers.toUtcZonedDateTime(value).let {
                // Drop the parts below the picker's precision before comparing with the maximum
                when (dateMode) {
                    // Year-month mode moves the value to midnight on the first of its month, so 15
                    // May at 10:30 becomes 1 May 00:00 before the maximum check.
                    DateMode.MODE_YM -> it.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0).withNano(0)
                    // Day mode keeps the date and sets the time to midnight, while other modes
                    // compare the full value. The value fails only if the result is strictly after
                    // maxDateTime.
                    DateMode.MODE_YMD -> it.withHour(0).withMinute(0).withSecond(0).withNano(0)
                    else -> it
                }
            }.isAfter(maxDateTime)
        ) {
            errorMessage
        } else {
            OK
        }
    }

    companion object {
        const val KEY_MIN_DATE = "minDate"
        const val KEY_MAX_DATE = "maxDate"
        const val DATE_PATTERN = "yyyy-MM-dd"
    }
}
