/*
 * Holds text styling values read from a JSON object, merges two styles with plus, and moves a
 * style across Android parcels. Every field except includeFontPadding is a nullable string, and
 * null means "not set", so plus can fall back to the other style. includeFontPadding defaults to
 * true. writeToParcel and CREATOR.createFromParcel must keep the same field order.
 */
package com.ralratra.sdui.internal.comps.style.unit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject

data class TextStyle(
    var textAlign: String? = null,
    var fontFamily: String? = null,
    var fontStyle: String? = null,
    var fontWeight: String? = null,
    var fontSize: String? = null,
    var color: String? = null,
    var includeFontPadding: Boolean = true
) : BaseStyle<TextStyle>(), Parcelable {

    /**
     * Copies each string field from the JSON key of the same name and sets it to null when the key
     * is absent. includeFontPadding is not read here and keeps its current value.
     */
    override fun init(jsonObject: JsonObject) {
        textAlign = jsonObject["textAlign"]?.asString
        fontFamily = jsonObject["fontFamily"]?.asString
        fontStyle = jsonObject["fontStyle"]?.asString
        fontWeight = jsonObject["fontWeight"]?.asString
        fontSize = jsonObject["fontSize"]?.asString
        color = jsonObject["color"]?.asString
    }

    override fun toString(): String {
        return "TextStyle(textAlign=$textAlign, fontFamily=$fontFamily, fontStyle=$fontStyle" +
                ", fontWeight=$fontWeight, fontSize=$fontSize, color=$color, " +
                "includeFontPadding=$includeFontPadding)"
    }

    // Values set on priorityStyle win; missing ones fall back to this style.
    override fun plus(priorityStyle: TextStyle): TextStyle {
        // Builds a new style and leaves both inputs unchanged. For example, if this style has
        // color "#000" and priorityStyle has color null and fontSize "14", the result has color
        // "#000" and fontSize "14".
        return TextStyle().also { new ->
            new.textAlign = priorityStyle.textAlign ?: this.textAlign
            new.fontFamily = priorityStyle.fontFamily ?: this.fontFamily
            new.fontStyle = priorityStyle.fontStyle ?: this.fontStyle
            new.fontWeight = priorityStyle.fontWeight ?: this.fontWeight
            new.fontSize = priorityStyle.fontSize ?: this.fontSize
            new.color = priorityStyle.color ?: this.color
            // Padding is kept only when both styles keep it, so a false on either side wins: true
            // + false gives false.
            new.includeFontPadding = priorityStyle.includeFontPadding && this.includeFontPadding
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the six strings in constructor order and then the flag as 1 or 0. createFromParcel
     * reads them back in the same order, so adding a field means changing both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(textAlign)
        writeString(fontFamily)
        writeString(fontStyle)
        writeString(fontWeight)
        writeString(fontSize)
        writeString(color)
        writeInt(if (includeFontPadding) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TextStyle> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            TextStyle(
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TextStyle?> {
            return arrayOfNulls(size)
        }
    }
}
