/*
 * Holds the four string paddings of a view, read from a JsonObject by init, merged by plus with
 * the argument's non-null values winning, and passed between Android components as a Parcelable.
 * writeToParcel and PaddingStyleCreator.createFromParcel move the fields in the same order, left,
 * right, top, bottom, and both sides must keep that order in step or values land in the wrong
 * fields. Equality and hashing cover all four fields.
 */
package com.ralratra.sdui.internal.comps.style.unit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject

data class PaddingStyle(
    var paddingLeft: String? = null,
    var paddingRight: String? = null,
    var paddingTop: String? = null,
    var paddingBottom: String? = null,
) : BaseStyle<PaddingStyle>(), Parcelable {
    override fun toString(): String {
        return "PaddingStyle(paddingLeft=$paddingLeft, paddingRight=$paddingRight, paddingTop=$paddingTop, paddingBottom=$paddingBottom)"
    }

    /**
     * Each field is overwritten, so a padding missing from the JSON clears an earlier value to
     * null.
     */
    override fun init(jsonObject: JsonObject) = jsonObject.let {
        paddingLeft = it["paddingLeft"]?.asString
        paddingRight = it["paddingRight"]?.asString
        paddingTop = it["paddingTop"]?.asString
        paddingBottom = it["paddingBottom"]?.asString
    }

    // Values set on priorityStyle win; unset ones fall back to this style.
    override operator fun plus(priorityStyle: PaddingStyle): PaddingStyle = PaddingStyle().apply {
        paddingLeft = priorityStyle.paddingLeft ?: this@PaddingStyle.paddingLeft
        paddingRight = priorityStyle.paddingRight ?: this@PaddingStyle.paddingRight
        paddingTop = priorityStyle.paddingTop ?: this@PaddingStyle.paddingTop
        paddingBottom = priorityStyle.paddingBottom ?: this@PaddingStyle.paddingBottom
    }

    /**
     * 0 tells the Parcelable framework that the parcel holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaddingStyle) return false

        if (paddingLeft != other.paddingLeft) return false
        if (paddingRight != other.paddingRight) return false
        if (paddingTop != other.paddingTop) return false
        if (paddingBottom != other.paddingBottom) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paddingLeft.hashCode()
        result = 31 * result + paddingRight.hashCode()
        result = 31 * result + paddingTop.hashCode()
        result = 31 * result + paddingBottom.hashCode()
        return result
    }

    /**
     * Parcel.writeString accepts null, so unset paddings travel as null and readString returns
     * them as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(paddingLeft)
        writeString(paddingRight)
        writeString(paddingTop)
        writeString(paddingBottom)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PaddingStyle> = PaddingStyleCreator()
    }

    internal class PaddingStyleCreator: Parcelable.Creator<PaddingStyle> {
        override fun createFromParcel(parcel: Parcel): PaddingStyle = parcel.run {
            PaddingStyle(
                paddingLeft = readString(),
                paddingRight = readString(),
                paddingTop = readString(),
                paddingBottom = readString()
            )
        }

        /**
         * Returns an array of the given size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<PaddingStyle?> = arrayOfNulls(size)
    }
}
