/*
 * Binds label strings to text rows, styling each with the option text style and the option frame
 * padding. Left and right padding are always forced to 12. A click reports the position captured
 * at bind time to OnItemClickListener. AutocompleteAdapter maps that position back into items[0].
 */
package com.ralratra.sdui.internal.comps.view.atc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.AutoSuggestStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle

class AutocompleteRecyclerAdapter(
   private val context: Context,
   private val style : AutoSuggestStyle,
   private val items: ArrayList<String>,
   private val listener: OnItemClickListener

) : RecyclerView.Adapter<AutocompleteRecyclerAdapter.ItemViewHolder>() {

   interface OnItemClickListener {
      fun onItemClick(view: View, position: Int)
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
      val inflater = LayoutInflater.from(context)
      val view = inflater.inflate(R.layout.autocomplete_single_item, parent, false)
      return ItemViewHolder(view)
   }

   override fun getItemCount(): Int = items.size

   override fun onBindViewHolder(holderPC: ItemViewHolder, position: Int) {
      holderPC.textView.text = items[position]
      holderPC.textView.applyTextStyle(style.optionTextStyle)

      // The copy lets the forced padding leave the shared optionFrameStyle untouched.
      val padding = style.optionFrameStyle.copy()
      padding.paddingLeft = "12"
      padding.paddingRight = "12"
      holderPC.textView.applyPadding(padding)

      holderPC.textView.setOnClickListener {
         // The position is fixed when the row is bound, so it reports the index the row had at
         // that moment.
         listener.onItemClick(holderPC.textView, position)
      }
   }

   class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
      val textView: AppCompatTextView = view.findViewById(R.id.textView)
   }
}
