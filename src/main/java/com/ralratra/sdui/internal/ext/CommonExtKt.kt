/*
 * Standalone helpers for unit conversion, numeric strings, formatting, resource lookup, context
 * unwrapping, JSON flattening and reflection, and none of them keeps state. The dp and sp
 * conversions read Resources.getSystem() metrics, so they follow the device-wide density and font
 * scale, not a per-Activity configuration. getStringResource resolves a name through getResourceId
 * using the context held by AppContextHolder.
 */
package com.ralratra.sdui.internal.ext

import android.content.res.Resources
import android.util.Base64
import android.util.TypedValue
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.AppContextHolder
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.Locale
import kotlin.reflect.full.declaredMemberFunctions
import kotlin.reflect.jvm.isAccessible

/**
 * Truncates toward zero: 3 dp at density 2.625 is 7.875 and is returned as 7.
 */
fun Int.dpToPx(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun Int.dpToPx2(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        Resources.getSystem().displayMetrics
    )
}

fun Float.spToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this,
        Resources.getSystem().displayMetrics
    )
}

fun Int.spToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this.toFloat(),
        Resources.getSystem().displayMetrics
    )
}

/**
 * Also truncates: 100 px at density 2.625 gives 38, and 38 dp maps back to only 99 px.
 */
fun Int.pxToDp(): Int {
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

fun Float.dpToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this,
        Resources.getSystem().displayMetrics
    )
}

/**
 * "12" and "30" give "42". If either string fails to parse, such as "x" or a value beyond Int
 * range, the result is "0". A sum past Int.MAX_VALUE wraps to a negative number.
 */
fun String.addNumericStrings(theOtherString: String): String {
    val firstNumber = this.toIntOrNull()
    val secondNumber = theOtherString.toIntOrNull()

    if (firstNumber != null && secondNumber != null) {
        return (firstNumber + secondNumber).toString()
    }
    return "0"
}



/**
 * An unknown name yields id 0, which getString rejects with Resources.NotFoundException.
 */
fun getStringResource(resIdName: String): String {
    val theContext = AppContextHolder.context
    val resId = theContext.getResourceId(resIdName, "string")
    return theContext.resources.getString(resId)
}

fun Context.hasPlayServices(): Boolean {
    return GoogleApiAvailability.getInstance()
        .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
}

/**
 * Seconds are zero-padded and minutes are not capped: 125000 gives "2:05" and 3725000 gives
 * "62:05".
 */
fun Long.formatDuration(): String {
    val minutes = this / 1000 / 60
    val second = ((this / 1000) % 60).toString()

    return "$minutes:" + if (second.length != 2) {
        "0$second"
    } else {
        second
    }
}

/**
 * Unwraps ContextWrapper layers (e.g. a themed wrapper) down to the hosting Activity, or null.
 */
fun Context.findActivity(): Activity? {
    var current: Context? = this
    // Activity is itself a ContextWrapper, so the loop catches it; reaching a context that is not
    // a wrapper returns null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

fun Context.asActivity(): Activity? = findActivity()

/**
 * Checks only the receiver without unwrapping, so a FragmentActivity behind a ContextWrapper
 * yields null.
 */
fun Context.asFragmentActivity(): FragmentActivity? {
    return if (this is FragmentActivity) {
        this
    } else {
        null
    }
}



/**
 * Locale.US keeps a dot as the decimal separator on every device: 3.14159 with 2 digits gives
 * "3.14".
 */
fun Double.formatDouble(digits: Int) = "%.${digits}f".format(Locale.US, this)

/**
 * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones, and
 * an absent name throws NoSuchFieldException.
 */
fun <T : Any> T.getFieldValue(fieldName: String): Any? {
    val field = this.javaClass.getDeclaredField(fieldName)
    field.isAccessible = true // Needed to access private fields
    return field.get(this)
}

/**
 * Keeps primitive values only, so {"a":1,"b":{"c":2},"d":null} gives {a=1}.
 */
fun JsonObject.jsonToStringMap(): HashMap<String, String> =
    this.entrySet().mapNotNull { entry ->
        val key = entry.key
        val valueElem = entry.value
        if (key == null || valueElem == null || !valueElem.isJsonPrimitive)
            null
        else
            key to valueElem.asString.orEmpty()
    }.toMap(HashMap<String, String>())


/**
 * Searches only the functions declared on the call-site type T, matching by name alone, and calls
 * the first match. When nothing matches, the result is null.
 */
inline fun <reified T> T.invokeMethod(name: String, vararg args: Any?): Any? {
    val function = T::class.declaredMemberFunctions.firstOrNull { it.name == name }
    function?.isAccessible = true
    return function?.call(this, *args)
}


fun getAppVersionName() = try {
    val theContext = AppContextHolder.context
    val packageInfo = theContext.packageManager?.getPackageInfo(theContext.packageName, 0)
    packageInfo?.versionName.orEmpty()
} catch (e: Exception) {
    "" // Handle exception if package info retrieval fails
}

/**
 * Encodes the UTF-8 bytes on one line: "hi" gives "aGk=".
 */
fun String.base64Encode(): String =
    Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)




/**
 * A null name throws at once, while an unknown name returns 0.
 */
fun Context.getResourceId(resIdName: String?, resType: String): Int {
    resIdName ?: throw Resources.NotFoundException()
    return resources.getIdentifier(resIdName, resType, packageName)
}
