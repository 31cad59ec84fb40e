/*
 * Stateless helpers for a server-driven UI layer, kept in one companion object so callers use
 * AppUtils.xxx without an instance. They turn the string values of server styles into Android
 * values (gravity and input flags, colors, pixel sizes, corner radii), parse and format dates with
 * ThreeTenBP and java.util, build small default views, run slide animations, and do small I/O jobs
 * such as reading assets, downloading files and building paths. None of the helpers keep state
 * between calls; the shared parts are the read-only gson instance, the state-name table and the
 * app-wide AppContextHolder.context used for toasts and string resources.
 */
package com.ralratra.sdui.internal.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.Place
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.PostalAddress
import com.ralratra.sdui.internal.comps.model.GridComponent
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.model.NavBarModel
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.palette.ColorPalette
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.style.MarginStyle
import com.ralratra.sdui.internal.comps.style.NavBarStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.view.PCNavBarView
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView.Alignment
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView.TextInputType
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.sdk.PactFrameworkEnvironment
import com.ralratra.sdui.sdk.PactServerDrivenUI

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.TemporalAccessor

class AppUtils {
    companion object helpers {
        /**
         * Output pattern for getCurrentTimestamp: milliseconds, then ZZZZZ, which prints the
         * offset with a colon, for example "+02:00", or "Z" at zero offset.
         */
        const val dateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

        /**
         * Looks up a component named by a serialized ComponentIdentifier in the given screen and
         * returns its value. A missing component, or one that is not a ValueComponent, yields ""
         * rather than null.
         */
        fun getComponentValue(componentIdentifierJsonObject: JsonObject, pactScreen: ScreenModel, forceAsString: Boolean = true): Any {
            val value: Any
            val componentIdentifier = gson.fromJson(componentIdentifierJsonObject, ComponentIdentifier::class.java)
            val component = pactScreen.findComponent(componentIdentifier.componentGroupName, componentIdentifier.componentName)
            // The identifier is parsed with the shared gson instance declared further down. That
            // works because companion properties are read at call time, not at declaration order.
            value = if (component !is ValueComponent<*>) {
                ""
            } else {
                // A JsonPrimitive is unwrapped with asString, so the number 5 becomes "5". A null
                // value becomes "", and any other object, such as a JsonObject, is passed through
                // as is.
                val value1Raw = component.value
                when (value1Raw) {
                    is JsonPrimitive -> value1Raw.asString
                    null -> ""
                    else -> value1Raw
                }
            }

            // When forceAsString is true, the default, callers always get a String. With false,
            // non-primitive values keep their type, so callers must check it.
            return if(forceAsString) { value.toString() } else { value }
        }

        /**
         * Maps an alignment string from the server style to Gravity flags. The value is compared
         * against each Alignment value in turn, and null or an unknown value falls back to CENTER,
         * the same result as an explicit center.
         */
        fun alignmentToGravity(alignment: String?): Int {
            val gravity = if (alignment == Alignment.TOP_CENTER.value) {
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            } else if (alignment == Alignment.LEFT.value) {
                Gravity.START
            } else if (alignment == Alignment.CENTER.value) {
                Gravity.CENTER
            } else if (alignment == Alignment.RIGHT.value) {
                Gravity.END
            } else if (alignment == Alignment.LEFT_CENTER.value) {
                Gravity.START or Gravity.CENTER_VERTICAL
            } else if (alignment == Alignment.RIGHT_CENTER.value) {
                Gravity.END or Gravity.CENTER_VERTICAL
            } else if (alignment == Alignment.CENTER_VERTICAL.value) {
                Gravity.CENTER_VERTICAL
            } else {
                Gravity.CENTER
            }
            return gravity
        }

        /**
         * Turns a comma-separated list of dp values into pixel floats. For example,
         * "8,8,8,8,0,0,0,0" gives the eight dp-converted corner values.
         */
        fun parseCornerRadii(cornerRadii: String?): FloatArray? {
            cornerRadii ?: return null

            // Entries are not trimmed before parsing, so " 8" fails toIntOrNull and becomes 0f,
            // and so does any non-integer entry such as "8.5".
            val cornerRadiiComponents = cornerRadii.split(",")
            // Fewer than eight parts gives null. More than eight is accepted, and the returned
            // array is then longer than eight.
            if (cornerRadiiComponents.size < 8) return null

            val cornerRadiiWithDefault = cornerRadiiComponents.map { it.toIntOrNull()?.dpToPx()?.toFloat() ?: 0f }
            val cornerRadiiAsArray = cornerRadiiWithDefault.toFloatArray()

            return cornerRadiiAsArray
        }

        /**
         * Reads a font size such as "14px" or "14". The text before "px" is used as the number
         * without any unit conversion. Text without "px" that is not a number falls back to 16f.
         */
        fun parseFontSize(fontSize: String): Float {
            val unitIndex = fontSize.indexOf("px")
            return if (unitIndex < 0) {
                fontSize.toFloatOrNull()
            } else {
                val spValue = fontSize.substring(0, unitIndex).toFloat()
                spValue
            } ?: 16f
        }

        /**
         * Maps the server's text input type to EditText input-type flags. The SENTENCE, ALL_CAPS
         * and TITLE branches return only a capitalization flag, with no class bits. Null or an
         * unknown value gives a text class with sentence capitalization.
         */
        fun inputTypeToFlags(inputType: String?): Int {
            return if (inputType == TextInputType.SENTENCE.value) {
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            } else if (inputType == TextInputType.ALL_CAPS.value) {
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            } else if (inputType == TextInputType.LOWER_CASE.value) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            } else if (inputType == TextInputType.NUMBER.value) {
                InputType.TYPE_CLASS_NUMBER
            } else if (inputType == TextInputType.PASSWORD.value) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else if (inputType == TextInputType.TITLE.value) {
                InputType.TYPE_TEXT_FLAG_CAP_WORDS
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
        }

        /**
         * Reads the height of the platform status bar from the framework dimen resource, in
         * pixels. It returns 0 when the resource identifier cannot be found.
         */
        fun getStatusBarHeight(context: Context): Int {
            val statusBarIdentifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusBarHeight = 0
            if (statusBarIdentifier > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(statusBarIdentifier)
            }
            return statusBarHeight
        }

        /**
         * The match is exact and case-sensitive, so any other string, including "Development" or
         * "", selects Production.
         */
        fun parseEnvironment(environment: String): PactFrameworkEnvironment {
            return if (environment == "development") {
                PactFrameworkEnvironment.Development
            } else if (environment == "staging") {
                PactFrameworkEnvironment.Staging
            } else {
                PactFrameworkEnvironment.Production
            }
        }

        /**
         * Matches the state name case-insensitively, by lowercasing it in the default locale,
         * against stateAbbreviations. An unknown name is returned unchanged, for example "Bavaria"
         * stays "Bavaria", and null gives null.
         */
        fun getStateAbbreviation(stateName: String?): String? {
            val abbreviation = stateAbbreviations[stateName?.lowercase(Locale.getDefault())]
            return abbreviation ?: stateName
        }

        /**
         * Converts a numeric dp string to whole pixels with the dpToPx extension, dropping the
         * fraction. Null or non-numeric text gives 0.
         */
        fun toDpInt(value: String?): Int {
            return if (value == null || value.toFloatOrNull() == null) 0 else
                value.toFloat().dpToPx().toInt()
        }

        /**
         * True only for an existing regular file with at least one byte. Null, empty paths,
         * directories and empty files give false.
         */
        fun isNonEmptyFile(path: String?): Boolean {
            if (path.isNullOrEmpty()) {
                return false
            }

            val file = File(path)
            return file.exists() && file.isFile && file.length() != 0L
        }

        /**
         * A width counts as a ratio when it parses as a number from 0 to 1, ends included. So
         * "0.5" and "1" are ratios, while "2", "50%" and null are not.
         */
        fun isRatioValue(width: String?): Boolean {
            val numericValue = width?.toFloatOrNull()
            return numericValue?.let { it in 0f..1f } ?: false
        }

        /**
         * asJsonObject throws when the text parses to an array or a primitive, and parsing throws
         * on malformed JSON. Callers must pass a JSON object.
         */
        fun parseJsonObject(result: String): JsonObject {
            return JsonParser().parse(result).asJsonObject
        }

        /**
         * Toasts here use the app-wide context from AppContextHolder, so they can be shown without
         * an Activity at hand.
         */
        fun showToast(msg: String) {
            Toast.makeText(AppContextHolder.context, msg, Toast.LENGTH_LONG).show()
        }

        fun showToastResId(msgId: Int) {
            Toast.makeText(AppContextHolder.context, msgId, Toast.LENGTH_LONG).show()
        }

        fun showToastFromContext(context: Context, msgId: Int) {
            Toast.makeText(context, msgId, Toast.LENGTH_LONG).show()
        }

        /**
         * Pixels per dp for this context's display; dpToPx below uses it.
         */
        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        /**
         * Android's Color.parseColor reads 8-digit colors as #AARRGGBB. Nine-character "#RRGGBBAA"
         * input is therefore rotated, so "#11223344" becomes "#44112233". Null becomes fully
         * transparent black, and all other strings pass through unchanged.
         */
        fun normalizeColor(rgba: String?): String {
            return when {
                rgba == null -> "#00000000"
                rgba.length == 9 && rgba.startsWith("#") -> "#" + rgba.slice(7..8) + rgba.slice(1..6)
                else -> rgba
            }
        }

        /**
         * Builds a nav bar with default NavBarStyle values, except for 8 units of top and bottom
         * frame padding, and lets the model create its view.
         */
        internal fun createNavBar(context: Context): PCNavBarView {
            val headerModel = NavBarModel()
            val generalStyle = NavBarStyle()
            generalStyle.framePadding.apply {
                paddingTop = "8"
                paddingBottom = "8"
            }

            headerModel.style = generalStyle

            return headerModel.createView(context)
        }

        /**
         * Returns the usable content width and the full height in dp, with 32 dp taken off the
         * width. For example, 1080 px at density 2.625 gives 411 dp and then 379. The context must
         * be an Activity, or the cast throws ClassCastException.
         */
        fun getContentSizeDp(context: Context): Pair<Int, Int> {
            val metrics = DisplayMetrics()
            val activity = context as Activity
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            val width = (metrics.widthPixels / metrics.density).toInt() - 32
            val height = (metrics.heightPixels / metrics.density).toInt()
            return Pair(width, height)
        }

        /**
         * Same measurement as getContentSizeDp but without the 32 dp reduction. The cast requires
         * an AppCompatActivity context.
         */
        fun getScreenSizeDp(context: Context): Pair<Int, Int> {
            val metrics = DisplayMetrics()
            (context as AppCompatActivity).windowManager.defaultDisplay.getMetrics(metrics)
            return Pair(
                (metrics.widthPixels / metrics.density).toInt(),
                (metrics.heightPixels / metrics.density).toInt()
            )
        }

        /**
         * Creates a header model whose style text is set to the given string. Its view is not
         * created here.
         */
        internal fun createTextComponent(text: String): HeaderModel {
            val model = HeaderModel()
            val labelStyle = model.style
            labelStyle.text = text
            return model
        }

        /**
         * Parses with SimpleDateFormat in Locale.US, so month and day names must be English. Null
         * input or a parse failure gives null, and the failure's stack trace is printed.
         */
        fun parseDate(dateString: String?, formatPattern: String): Date? {
            if (dateString == null) return null
            var result: Date? = null
            try {
                result = SimpleDateFormat(formatPattern, Locale.US).parse(dateString)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Reads the text as a UTC wall-clock time and returns the same instant as wall-clock time
         * in the device zone. For example, 10:00 parsed on a device at UTC+2 gives 12:00. Null is
         * returned when parsing fails.
         */
        fun parseLocalDateTime(dateString: String, formatter: String): LocalDateTime? {
            var result: LocalDateTime? = null
            var format = DateTimeFormatter.ofPattern(formatter)
            try {
                result = LocalDateTime.parse(dateString, format)
                    .atZone(ZoneOffset.UTC)
                    .toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Only the date fields are parsed, so the pattern must hold no time fields. The result is
         * midnight at the start of that day in zoneId. Null is returned on failure.
         */
        fun parseZonedDate(dateString: String, formatter: String, zoneId: ZoneId): ZonedDateTime? {
            var result: ZonedDateTime? = null
            val format = DateTimeFormatter.ofPattern(formatter)
            try {
                val date = LocalDate.parse(dateString, format)
                result = LocalDateTime.of(date.year, date.month, date.dayOfMonth, 0,0,0)
                    .atZone(zoneId)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * The pattern must carry zone or offset fields, because ZonedDateTime.parse needs them.
         * Otherwise parsing fails and null is returned.
         */
        fun parseZonedDateTime(datetimeString: String, formatter: String): ZonedDateTime? {
            var result: ZonedDateTime? = null
            var format = DateTimeFormatter.ofPattern(formatter)
            try {
                result = ZonedDateTime.parse(datetimeString, format)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * Null input gives "". A bad pattern, or a temporal that lacks the fields the pattern asks
         * for, falls back to the temporal's toString instead of throwing.
         */
        fun formatTemporal(temporalAccessor: TemporalAccessor?, formatPattern: String): String {
            try {
                temporalAccessor ?: return ""
                return DateTimeFormatter.ofPattern(formatPattern).format(temporalAccessor)
            } catch (e: Exception) {
                e.printStackTrace()
                return temporalAccessor.toString()
            }
        }

        /**
         * Formats a java.util.Date through its epoch milliseconds in the device zone, so zone
         * fields in the pattern print the device offset. Null gives "", and a formatting failure
         * gives Date.toString().
         */
        fun formatDate(date: Date?, formatPattern: String): String {
            try {
                date ?: return ""

                val pattern = DateTimeFormatter.ofPattern(formatPattern)
                val zonedDateTime: ZonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.time),
                    ZoneId.systemDefault())
                return pattern.format(zonedDateTime)
            } catch (e: Exception) {
                e.printStackTrace()
                return date.toString()
            }
        }

        /**
         * Copies the calendar fields in the device zone. Calendar months start at 0, hence the +1.
         * Milliseconds are not copied, and nano fills the sub-second part instead.
         */
        fun dateToLocalDateTime(date: Date?, nano: Int = 0): LocalDateTime? {
            if (date == null) return null
            val calendar = Calendar.getInstance()
            calendar.time = date
            return LocalDateTime.of(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                nano
            )
        }

        /**
         * Reverses dateToLocalDateTime in the device zone, with the month shifted back to 0-based
         * for Calendar. The nanoseconds of the LocalDateTime are not carried over.
         */
        fun localDateTimeToDate(localDateTime: LocalDateTime?): Date? {
            if (localDateTime == null) return null
            val calendar = Calendar.getInstance()
            calendar.set(localDateTime.year, localDateTime.monthValue - 1, localDateTime.dayOfMonth, localDateTime.hour, localDateTime.minute, localDateTime.second)
            return calendar.time
        }

        /**
         * Reads the wall time as device-zone time and then moves it to the same instant in zoneId.
         * For example, 12:00 on a device at UTC+2 becomes 10:00 in UTC.
         */
        fun toZone(localDateTime: LocalDateTime, zoneId: ZoneId): ZonedDateTime {
            return localDateTime.atZone(ZoneId.systemDefault())
                .withZoneSameInstant(zoneId)
        }

        /**
         * Attaches UTC to the wall time without shifting it, unlike toZone.
         */
        fun toUtcZonedDateTime(localDateTime: LocalDateTime): ZonedDateTime {
            return ZonedDateTime.of(localDateTime, ZoneOffset.UTC)
        }

        fun getString(resId: Int): String {
            return AppContextHolder.context.resources.getString(resId)
        }

        /**
         * The varargs are spread into Resources.getString, so the count and order of args must
         * match the format placeholders of the resource.
         */
        fun getFormattedString(resId: Int, vararg args: String): String {
            val ctx = AppContextHolder.context
            return ctx.resources.getString(resId, *args)
        }

        /**
         * Returns the first string of greatest length, so ["ab", "cd", "e"] gives "ab". Ties are
         * collected, but only the first is returned, and an empty list gives "".
         */
        fun longestString(array: List<String>): String {
            var longestStringList: MutableList<String> = mutableListOf()
            var maxLength: Int = Int.MIN_VALUE

            for (temp in array) {
                if (temp.length > maxLength) {
                    maxLength = temp.length
                    longestStringList.clear()
                    longestStringList.add(temp)
                } else if (temp.length == maxLength) {
                    longestStringList.add(temp)
                }
            }

            return if (longestStringList.size > 0) longestStringList[0] else ""
        }

        /**
         * Builds a solid rounded background. GradientDrawable takes cornerRadius in pixels, so the
         * default 10f is 10 px, not 10 dp.
         */
        fun createRoundedDrawable(color: Int, cornerRadius: Float = 10f): Drawable {
            val drawable = GradientDrawable()
            drawable.cornerRadius = cornerRadius
            drawable.setColor(color)

            return drawable
        }

        /**
         * False for a null or empty path, for a file that could not be deleted, and for any
         * exception thrown while deleting.
         */
        fun deleteFile(path: String?): Boolean {
            if (path.isNullOrEmpty()) {
                return false
            }

            return try {
                val file = File(path)
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * A null activity counts as destroyed, so callers can skip UI work with one check.
         */
        fun isActivityDestroyed(mActivity: Activity?): Boolean {
            return mActivity == null || mActivity.isFinishing || mActivity.isDestroyed
        }

        /**
         * Resolves a color string to a ColorInt. Null or empty input gives the default color.
         * Otherwise a palette name is looked up first, a missing "#" is added, and the value is
         * normalized. So "FF0000" parses as "#FF0000", and any text that still fails to parse
         * gives the default color.
         */
        fun parseColorOrDefault(color: String?, defaultColor: String = "#EB5757"): Int {
            return if (color == null || TextUtils.isEmpty(color)) {
                Color.parseColor(defaultColor)
            } else {
                val paletteColor = ColorPalette.findColor(color)
                val target = paletteColor ?: color

                try {
                    Color.parseColor(normalizeColor(if (target.startsWith("#")) target else "#$target"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Color.parseColor(defaultColor)
                }
            }
        }

        /**
         * Converts a dp string to pixels. Null, non-numeric text and exact zero give 0f.
         */
        fun parseDpValue(value: String?, applyMinValue: Boolean = false): Float {
            return if (value == null || value.toFloatOrNull() == null) 0f else {
                val fValue = value.toFloat()
                if (value.toFloat() == 0f) 0f else {
                    val dpValue = fValue.toFloat().dpToPx()

                    // With applyMinValue, any converted value below 1 px, negatives included,
                    // becomes 1f, so a tiny non-zero size such as 0.1 still shows as one pixel.
                    if (!applyMinValue) { dpValue } else { if (dpValue < 1f) 1f else dpValue }
                }
            }
        }

        /**
         * Non-integer text gives defaultValue as is, without conversion. Zero and positive values
         * go through dpToPx, while negative values pass unchanged, so -1 and -2 keep the values of
         * ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
         */
        fun parseSizeOrDefault(sizeInStr: String?, defaultValue: Int): Int {
            if (sizeInStr == null || sizeInStr.toIntOrNull() == null) return defaultValue
            val value = sizeInStr.toInt()
            return if (value >= 0) value.dpToPx() else value
        }

        fun dpToPx(context: Context, dpValue: Float): Int {
            // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at
            // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
            return (dpValue * getDensity(context) + 0.5f).toInt()
        }

        /**
         * Colors the characters from start up to, but not including, end. Empty text gives an
         * empty span string.
         */
        fun colorSpan(text: String, start: Int, end: Int, color: Int): SpannableString {
            if (text.isEmpty()) {
                return SpannableString("")
            }
            val spannableString = SpannableString(text)
            // setSpan throws on indexes outside the text. That exception is caught, and the text
            // is then returned without color.
            try {
                val foregroundColorSpan = ForegroundColorSpan(color)
                spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return spannableString
        }

        /**
         * Reads an asset as one string. readLine drops line terminators, so lines are joined with
         * no newline between them. On an IOException, whatever was read so far, possibly nothing,
         * is returned.
         */
        fun readAssetFile(context: Context, fileName: String): String {
            val stringBuilder = StringBuilder()

            try {
                BufferedReader(
                    InputStreamReader(
                        context.assets.open(fileName)
                    )
                ).use { bufferedReader ->
                    var s: String?

                    while (bufferedReader.readLine().also { s = it } != null) {
                        stringBuilder.append(s)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return stringBuilder.toString()
        }

        /**
         * Current time in the device zone, formatted with dateTimePattern.
         */
        fun getCurrentTimestamp(): String {
            return formatDate(Date(), dateTimePattern)
        }

        /**
         * Current Los Angeles time in Locale.US. The OOOO field prints the localized offset in the
         * form "GMT-08:00". On failure the result is "".
         */
        fun getLosAngelesTimestamp(): String {
            var pattern = "MMM dd HH:mm:ss OOOO"
            var dateStr = ""
            try {
                val target = ZoneId.of("America/Los_Angeles")
                val now = Instant.now().atZone(target)
                val format = DateTimeFormatter.ofPattern(pattern, Locale.US)
                dateStr = now.format(format)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return dateStr
        }

        fun isProduction(): Boolean {
            return PactServerDrivenUI.environment == PactFrameworkEnvironment.Production
        }

        /**
         * getExternalFilesDir returns null when external storage is unavailable, and the path then
         * falls back to the internal cache directory. The file name uses the millisecond
         * timestamp, so two calls in the same millisecond give the same path.
         */
        fun buildAudioFilePath(context: Context, timestamp: Long = System.currentTimeMillis()): String {
            val fileName = "AUDIO_$timestamp.aac"
            val folder: File? = context.getExternalFilesDir("audioRecordings")
            val dstDir: File = folder ?: context.cacheDir

            return "${dstDir.absolutePath}/$fileName"
        }

        /**
         * Downloads link to path on the IO dispatcher of the given scope. callBack runs on the
         * main thread with path on success or with "" on any failure, so callers test for an empty
         * string instead of catching errors.
         */
        fun downloadFile(lifecycleScope: CoroutineScope,
                         link: String,
                         path: String,
                         callBack: (path: String) -> Unit) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val url = URL(link)
                    url.openStream().use { stream ->
                        File(path).outputStream().use { output ->
                            stream.copyTo(output)

                            lifecycleScope.launch(Dispatchers.Main) {
                                callBack(path)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    lifecycleScope.launch(Dispatchers.Main) {
                        callBack("")
                    }
                }
            }
        }

        /**
         * Slides each view horizontally from one screen width away back to its place. The start is
         * off to the right when animationIn is true and off to the left otherwise. View number i
         * starts after startOffset * i ms.
         */
        fun animateViewsIn(context: Context, viewList: List<View>,
                           startOffset: Long,
                           animationIn: Boolean,
                           onAnimationFinished: () -> Unit = {}) {
            // Uses getDisplaySizePx, which gives width 0 when the context is not a
            // FragmentActivity, and the views then do not move.
            var direction = getDisplaySizePx(context).first.toFloat()
            if (!animationIn) direction *= -1

            viewList.forEachIndexed { index, view ->
                val animation = TranslateAnimation(direction, 0f, 0f, 0f).apply {
                    // fillAfter keeps the final transform after the animation ends, since a
                    // TranslateAnimation does not move the view's real position.
                    fillAfter = true

                    viewList.indexOf(view)
                    // The finish callback is scheduled once, on the last view, after 250 + (count
                    // - 1) * 75 ms, whatever startOffset is. For example, three views give 400 ms.
                    // An empty list never calls onAnimationFinished.
                    if (index == viewList.size - 1) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            onAnimationFinished()
                        }, 250L + (viewList.size - 1) * 75L)
                    }

                    setStartOffset(startOffset * index)
                    duration = 250
                }

                view.startAnimation(animation)
            }
        }

        /**
         * Slides views from their place one screen width away. They go left when animationIn is
         * true and right otherwise, with the same staggering and finish timing as animateViewsIn.
         */
        fun animateViews(context: Context, viewList: List<View>,
                         startOffset: Long,
                         animationIn: Boolean,
                         fillAfterAnimation: Boolean = true,
                         needResetAfterAnimation: Boolean = false,
                         onAnimationFinished: () -> Unit = {}) {
            var direction = -getDisplaySizePx(context).first.toFloat()
            if (!animationIn) direction *= -1

            viewList.forEachIndexed { index, view ->
                val animation = TranslateAnimation(0f, (direction), 0f, 0f).apply {
                    // When fillAfterAnimation is false, the views snap back to their own position
                    // as soon as the animation ends.
                    fillAfter = fillAfterAnimation

                    setStartOffset(startOffset * index)
                    duration = 250

                    if (needResetAfterAnimation) {
                        // Replays the animation reversed at once to bring the view back
                        Handler(Looper.getMainLooper()).postDelayed({
                            duration = 0
                            setStartOffset(0)
                            repeatCount = 1
                            repeatMode = Animation.REVERSE
                            start()
                        }, 250L + viewList.size * 75L)
                    }

                    if (index == viewList.size - 1) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            onAnimationFinished()
                        }, 250L + (viewList.size - 1) * 75L)
                    }
                }

                view.startAnimation(animation)
            }
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
         * needed.
         */
        fun dialPhone(context: Context, phoneNum: String) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNum")
            context.startActivity(intent)
        }

        /**
         * The context must be an Activity, or the cast throws ClassCastException. The emailUri is
         * expected to carry a mailto: scheme for ACTION_SENDTO to find an app.
         */
        fun sendEmail(context: Context, emailUri: Uri) {
            val intent = Intent(Intent.ACTION_SENDTO, emailUri)
            (context as Activity).startActivity(intent)
        }

        /**
         * Returns the horizontal strip from y to y + cropHeight at full width. For example, a
         * 100-px-tall bitmap with y 20 and cropHeight 50 is cut to rows 20 to 69. Invalid
         * arguments throw IllegalArgumentException before any bitmap is created.
         */
        fun cropBitmap(bitmap: Bitmap, y: Int, cropHeight: Int): Bitmap {
            if (y < 0) {
                throw IllegalArgumentException("Invalid crop argument - cannot crop from negative y: $y")
            }
            if (cropHeight <= 0) {
                throw IllegalArgumentException("Invalid crop argument - cannot set cropHeight ($cropHeight) as 0 or any negative number")
            }
            val bottom = y + cropHeight
            if (bottom > bitmap.height) {
                throw IllegalArgumentException("Invalid crop argument - (y + cropHeight = $bottom) is outside raster, real height is ${bitmap.height}")
            }
            // The first copy drops the rows above y, and the second keeps cropHeight rows from the
            // top of that copy.
            val croppedFromTop = Bitmap.createBitmap(bitmap, 0, y, bitmap.width, bitmap.height - y)
            val mBitmap = Bitmap.createBitmap(croppedFromTop, 0, 0, croppedFromTop.width, cropHeight)
            return mBitmap
        }

        /**
         * Builds an empty grid layout with zero margins and a height of 56 units.
         */
        fun createDefaultLayout(context: Context): carbon.widget.LinearLayout {
            val vStyle = MarginStyle()
            vStyle.marginStyle.apply {
                verticalMargin = "0"
                horizontalMargin = "0"
                height = "56"
            }

            val grid = GridComponent()
            grid.style = vStyle
            return grid.createView(context)
        }

        /**
         * Builds an empty grid layout with the four given margin strings. A shadow style is
         * applied only when one is passed.
         */
        fun createMarginLayout(context: Context,
                               leftMargin: String,
                               topMargin: String,
                               rightMargin: String,
                               bottomMargin: String,
                               shadowStyle: ShadowStyle? = null): carbon.widget.LinearLayout {
            val vStyle = MarginStyle()
            vStyle.marginStyle.apply {
                this.leftMargin = leftMargin
                this.topMargin = topMargin
                this.rightMargin = rightMargin
                this.bottomMargin = bottomMargin
            }

            shadowStyle?.let { vStyle.itemStyle = it }

            val grid = GridComponent()
            grid.style = vStyle

            return grid.createView(context)
        }

        /**
         * The metrics stay at their zero defaults when the context is not a FragmentActivity, so
         * the result is (0, 0).
         */
        fun getDisplaySizePx(context: Context): Pair<Int, Int> {
            val metrics = DisplayMetrics()
            context.asFragmentActivity()?.windowManager?.defaultDisplay?.getMetrics(metrics)
            return Pair(metrics.widthPixels, metrics.heightPixels)
        }

        /**
         * Builds a postal address from a Places result by component type, and returns null when
         * the place has no address components.
         */
        fun placeToAddress(place: Place): PostalAddress? {
            // Without address components no PostalAddress is built.
            place.addressComponents ?: return null

            val address = PostalAddress()
            var street: String
            var city: String
            var state: String
            var zip: String

            place.addressComponents?.asList()?.let { arrayOfComponents ->

                street = findAddressComponent(arrayOfComponents, "street_number")
                // The street number gets a trailing space only when it is present, so a missing
                // number leaves the route alone.
                street = StringConcat.concat(if (street.isEmpty()) street else "$street ",
                    findAddressComponent(arrayOfComponents, "route"))

                // The city comes from locality, then sublocality_level_1, then
                // administrative_area_level_3, whichever is first non-empty. It is "" when none of
                // them is present.
                var cityLookup = findAddressComponent(arrayOfComponents, "locality")
                if (cityLookup.isEmpty()) cityLookup =
                    findAddressComponent(arrayOfComponents, "sublocality_level_1")
                if (cityLookup.isEmpty()) cityLookup =
                    findAddressComponent(arrayOfComponents, "administrative_area_level_3")
                city = cityLookup
                // The short name is used for the state, which gives codes such as "CA" rather than
                // full names.
                state = findAddressComponent(arrayOfComponents, "administrative_area_level_1", true)
                zip = findAddressComponent(arrayOfComponents, "postal_code")

                address.apply {
                    this.street1 = street
                    this.city = city
                    this.state = state
                    this.zip = zip
                }
                return address
            }

            return address
        }

        /**
         * Returns the name, or with useShortName the short name, of the first component listing
         * type. It returns "" when no component matches.
         */
        fun findAddressComponent(components: List<AddressComponent>, type: String, useShortName: Boolean = false): String {
            val component = components.find { it.types.contains(type) }
            return (if (useShortName) component?.shortName else component?.name) ?: ""
        }

        /**
         * Shared parser used by getComponentValue.
         */
        val gson: Gson = Gson()

        /**
         * Keys must stay lowercase, because getStateAbbreviation lowercases its input before the
         * lookup. The table covers US states and territories, military postal regions and Canadian
         * provinces and territories.
         */
        private val stateAbbreviations = hashMapOf(
            "alabama" to "AL",
            "alaska" to "AK",
            "alberta" to "AB",
            "american samoa" to "AS",
            "arizona" to "AZ",
            "arkansas" to "AR",
            "armed forces (ae)" to "AE",
            "armed forces americas" to "AA",
            "armed forces pacific" to "AP",
            "british columbia" to "BC",
            "california" to "CA",
            "colorado" to "CO",
            "connecticut" to "CT",
            "delaware" to "DE",
            "district of columbia" to "DC",
            "florida" to "FL",
            "georgia" to "GA",
            "guam" to "GU",
            "hawaii" to "HI",
            "idaho" to "ID",
            "illinois" to "IL",
            "indiana" to "IN",
            "iowa" to "IA",
            "kansas" to "KS",
            "kentucky" to "KY",
            "louisiana" to "LA",
            "maine" to "ME",
            "manitoba" to "MB",
            "maryland" to "MD",
            "massachusetts" to "MA",
            "michigan" to "MI",
            "minnesota" to "MN",
            "mississippi" to "MS",
            "missouri" to "MO",
            "montana" to "MT",
            "nebraska" to "NE",
            "nevada" to "NV",
            "new brunswick" to "NB",
            "new hampshire" to "NH",
            "new jersey" to "NJ",
            "new mexico" to "NM",
            "new york" to "NY",
            "newfoundland" to "NF",
            "north carolina" to "NC",
            "north dakota" to "ND",
            "northwest territories" to "NT",
            "nova scotia" to "NS",
            "nunavut" to "NU",
            "ohio" to "OH",
            "oklahoma" to "OK",
            "ontario" to "ON",
            "oregon" to  "OR",
            "pennsylvania" to "PA",
            "prince edward island" to "PE",
            "puerto rico" to "PR",
            "quebec" to "PQ",
            "rhode island" to "RI",
            "saskatchewan" to "SK",
            "south carolina" to "SC",
            "south dakota" to "SD",
            "tennessee" to "TN",
            "texas" to "TX",
            "utah" to "UT",
            "vermont" to "VT",
            "virgin islands" to "VI",
            "virginia" to "VA",
            "washington" to "WA",
            "west virginia" to "WV",
            "wisconsin" to "WI",
            "wyoming" to "WY",
            "yukon territory" to "YT"
        )
    }
}
