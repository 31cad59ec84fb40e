/*
 * Describes a background and border look as strings: fill color, border width and color, and a
 * shared or per-corner radius. Values come from JSON through init and combine through plus, where
 * the right operand wins field by field. The style crosses process boundaries as a Parcelable, so
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.ralratra.sdui.internal.comps.style.unit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject

data class StrokeStyle(
    var backgroundColor: String? = null,
    var strokeWidth: String? = null,
    var strokeColor: String? = null,
    var cornerRadius: String? = null,
    var cornerRadiusTopLeft: String? = null,
    var cornerRadiusTopRight: String? = null,
    var cornerRadiusBottomRight: String? = null,
    var cornerRadiusBottomLeft: String? = null
) :
    BaseStyle<StrokeStyle>(), Parcelable {

    /**
     * Unset corners appear as the text null, so with only top-left set to 4 the result is
     * 4,4,null,null,null,null,null,null. cornerRadius is not used here.
     */
    fun getCornerRadii(): String {
        // Each corner is listed twice, as its x and y radius
        return "$cornerRadiusTopLeft,$cornerRadiusTopLeft,$cornerRadiusTopRight,$cornerRadiusTopRight,$cornerRadiusBottomRight,$cornerRadiusBottomRight,$cornerRadiusBottomLeft,$cornerRadiusBottomLeft"
    }

    /**
     * The JSON keys borderWidth and borderColor map to strokeWidth and strokeColor. An absent key
     * sets its field to null and replaces any earlier value.
     */
    override fun init(jsonObject: JsonObject) {
        backgroundColor = jsonObject["backgroundColor"]?.asString
        strokeWidth = jsonObject["borderWidth"]?.asString
        strokeColor = jsonObject["borderColor"]?.asString
        cornerRadius = jsonObject["cornerRadius"]?.asString
        cornerRadiusTopLeft = jsonObject["cornerRadiusTopLeft"]?.asString
        cornerRadiusTopRight = jsonObject["cornerRadiusTopRight"]?.asString
        cornerRadiusBottomRight = jsonObject["cornerRadiusBottomRight"]?.asString
        cornerRadiusBottomLeft = jsonObject["cornerRadiusBottomLeft"]?.asString
    }

    /**
     * A non-null value in priorityStyle wins, otherwise this one's is kept. For example, this with
     * borderColor red and width 2, plus a priority style with width 4, gives red with width 4.
     * Neither operand is changed.
     */
    override fun plus(priorityStyle: StrokeStyle): StrokeStyle {
        val strokeStyle = StrokeStyle()
        strokeStyle.backgroundColor = priorityStyle.backgroundColor ?: backgroundColor
        strokeStyle.strokeWidth = priorityStyle.strokeWidth ?: strokeWidth
        strokeStyle.strokeColor = priorityStyle.strokeColor ?: strokeColor
        strokeStyle.cornerRadius = priorityStyle.cornerRadius ?: cornerRadius
        strokeStyle.cornerRadiusTopLeft = priorityStyle.cornerRadiusTopLeft ?: cornerRadiusTopLeft
        strokeStyle.cornerRadiusTopRight = priorityStyle.cornerRadiusTopRight ?: cornerRadiusTopRight
        strokeStyle.cornerRadiusBottomRight =
            priorityStyle.cornerRadiusBottomRight ?: cornerRadiusBottomRight
        strokeStyle.cornerRadiusBottomLeft =
            priorityStyle.cornerRadiusBottomLeft ?: cornerRadiusBottomLeft
        return strokeStyle
    }

    override fun describeContents(): Int = 0

    /**
     * Strings are written in constructor order because createFromParcel reads them back by
     * position, so reordering either side swaps fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.backgroundColor)
        out.writeString(this.strokeWidth)
        out.writeString(this.strokeColor)
        out.writeString(this.cornerRadius)
        out.writeString(this.cornerRadiusTopLeft)
        out.writeString(this.cornerRadiusTopRight)
        out.writeString(this.cornerRadiusBottomRight)
        out.writeString(this.cornerRadiusBottomLeft)
    }

    /**
     * The companion is named CREATOR so the Android Parcelable machinery can find it.
     */
    companion object CREATOR : Parcelable.Creator<StrokeStyle> {
        override fun createFromParcel(parcel: Parcel): StrokeStyle {
            return StrokeStyle(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<StrokeStyle?> {
            return arrayOfNulls(size)
        }
    }
}
