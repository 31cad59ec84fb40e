/*
 * Checks a date-time value against optional minimum and maximum instants, parsed from metadata
 * with a pattern that carries a zone offset. validate converts the value into the zone of each
 * bound. It compares at minute level by overwriting the value's seconds.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.util.AppUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

class DateTimeRangeRule : BaseValidator() {

    /**
     * For the minimum the seconds become 59, so any value in the minimum's minute passes: with min
     * 10:15:30, a value of 10:15 becomes 10:15:59 and is OK. For the maximum the seconds become 0,
     * and the value must be strictly before the maximum: max 10:15:00 rejects 10:15, while max
     * 10:15:30 accepts it. Null passes and a non-LocalDateTime gives "Error".
     */
    override fun validate(value: Any?): String {
        return if (value == null) {
            OK
        } else if (value !is LocalDateTime) {
            "Error"
        } else if (minDateTime != null && minDateTime!!.isAfter(AppUtils.helpers.toZone(
                value, minDateTime!!.zone ?: ZoneOffset.UTC
            ).withSecond(59)) || maxDateTime != null && !AppUtils.helpers.toZone(
                value, maxDateTime!!.zone ?: ZoneOffset.UTC
            ).withSecond(0).isBefore(maxDateTime)
        ) {
            errorMessage
        } else {
            OK
        }
    }

    /**
     * The text fields keep the raw metadata strings. Each ZonedDateTime stays null when its key is
     * absent, and a null bound is not checked.
     */
    private var minDateText = ""
    private var minDateTime: ZonedDateTime? = null
    private var maxDateText = ""
    private var maxDateTime: ZonedDateTime? = null

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }

        if (!jsonObject.has(KEY_METADATA) || !jsonObject.get(KEY_METADATA).isJsonObject) return

        jsonObject.get(KEY_METADATA).asJsonObject.let { md ->
            if (md.has(KEY_MIN_DATETIME)) {
                minDateText = md.get(KEY_MIN_DATETIME).asString
                minDateTime = AppUtils.helpers.parseZonedDateTime(minDateText, DATETIME_PATTERN)
            }
            if (md.has(KEY_MAX_DATETIME)) {
                maxDateText = md.get(KEY_MAX_DATETIME).asString
                maxDateTime = AppUtils.helpers.parseZonedDateTime(maxDateText, DATETIME_PATTERN)
            }
        }
    }

    companion object {
        const val KEY_MIN_DATETIME = "minDatetime"
        const val KEY_MAX_DATETIME = "maxDatetime"
        const val DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
    }
}
