/*
 * Groups the styles of a scroll picker: plain item text, selected item text, and the stroke around
 * the selected item. Parsing, merging and parcelling are each passed to the three parts in turn. A
 * Parcel is read back in the order it was written, so writeToParcel and createFromParcel must
 * change together.
 */
package com.ralratra.sdui.internal.comps.style.unit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject

data class ScrollPickerStyle(var itemTextStyle: TextStyle = TextStyle(),
                             var selectedItemTextStyle: TextStyle = TextStyle(),
                             var selectedItemStrokeStyle: StrokeStyle = StrokeStyle()) : Parcelable{
    /**
     * All three parts receive the same JSON object, so any key they share is read from the same
     * place.
     */
    fun init(jsonObject: JsonObject) {
        itemTextStyle.init(jsonObject)
        selectedItemTextStyle.init(jsonObject)
        selectedItemStrokeStyle.init(jsonObject)
    }

    /**
     * The receiver is the base and the argument the override. Each part merges with its own plus,
     * and the result goes into a new instance.
     */
    operator fun plus(highPriorityStyle: ScrollPickerStyle): ScrollPickerStyle {
        val style = ScrollPickerStyle()
        style.itemTextStyle = itemTextStyle + highPriorityStyle.itemTextStyle
        style.selectedItemTextStyle = selectedItemTextStyle + highPriorityStyle.selectedItemTextStyle
        style.selectedItemStrokeStyle = selectedItemStrokeStyle + highPriorityStyle.selectedItemStrokeStyle

        return style
    }



    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel layout: item text, then selected text, then stroke. Reordering only
     * this side or only createFromParcel makes each part decode into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        itemTextStyle.writeToParcel(parcel, flags)
        selectedItemTextStyle.writeToParcel(parcel, flags)
        selectedItemStrokeStyle.writeToParcel(parcel, flags)
    }


    class ScrollPickerStyleCreator : Parcelable.Creator<ScrollPickerStyle> {
        override fun createFromParcel(parcel: Parcel): ScrollPickerStyle {
            // Arguments are evaluated left to right, which keeps these reads in the same order
            // that writeToParcel wrote them.
            return ScrollPickerStyle(
                TextStyle.CREATOR.createFromParcel(parcel),
                TextStyle.CREATOR.createFromParcel(parcel),
                StrokeStyle.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ScrollPickerStyle?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScrollPickerStyle> = ScrollPickerStyleCreator()
    }

    override fun toString(): String {
        return "ScrollPickerStyle(itemTextStyle=$itemTextStyle, selectedItemTextStyle=$selectedItemTextStyle, selectedItemStrokeStyle=$selectedItemStrokeStyle)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollPickerStyle) return false
        if (itemTextStyle != other.itemTextStyle) return false
        if (selectedItemTextStyle != other.selectedItemTextStyle) return false
        if (selectedItemStrokeStyle != other.selectedItemStrokeStyle) return false
        return true
    }

    /**
     * Combines the same three parts that equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = itemTextStyle.hashCode()
        result = 31 * result + selectedItemTextStyle.hashCode()
        result = 31 * result + selectedItemStrokeStyle.hashCode()
        return result
    }
}
