/*
 * Shows the options of items[0] as a single dropdown row that holds a nested RecyclerView backed
 * by AutocompleteRecyclerAdapter. A row click maps back into items[0] and calls
 * autocompleteView.selectOption. getView reads the dropdown's vertical offset to choose which
 * corners are rounded and which side is padded. labels is filled by setupRecyclerView and then
 * read in getView, so setup has to run first. itemHeight is written straight into the row height.
 */
package com.ralratra.sdui.internal.comps.view.atc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import carbon.widget.LinearLayout
import carbon.widget.RecyclerView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.AutocompleteModel
import com.ralratra.sdui.internal.ext.applyLayoutParams
import com.ralratra.sdui.internal.ext.applyShadow
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.util.ItemDividerDecoration

internal class AutocompleteAdapter(
   var context: Context,
   private val pcAutocomplete: AutocompleteModel,
   private var autocompleteView: PCAutocompleteView,
   private var items: List<java.util.ArrayList<AutocompleteOption>>,

) : BaseAdapter(), Filterable {

   private val style = pcAutocomplete.style
   /**
    * Created on the first getFilter call and reused after that.
    */
   private var filter: AutocompleteFilter? = null
   var itemHeight: Int = 0

   /**
    * Cleared and refilled from items[0] on each setup, and passed by reference to the nested
    * adapter.
    */
   private val labels = ArrayList<String>()

   /**
    * For each side, uses the top radius unless it is null or "0", in which case it falls back to
    * the bottom radius. Example: a top-left of "0" and a bottom-left of "8" give "8" for the left
    * side.
    */
   fun getCornerRadii(): Pair<String?, String?> {
      val left = style.cornerStyle.cornerRadiusTopLeft
      val leftB = style.cornerStyle.cornerRadiusBottomLeft

      val right = style.cornerStyle.cornerRadiusTopRight
      val rightB = style.cornerStyle.cornerRadiusBottomRight

      val topLeft = if (left == "0" || left == null) leftB else left
      val topRight = if (right == "0" || right == null) rightB else right

      return Pair(topLeft, topRight)
   }

   override fun getCount(): Int = items.size

   override fun getFilter(): Filter {
      if (filter == null) {
         filter = AutocompleteFilter()
      }
      return filter!!
   }

   override fun getItem(position: Int) = items[position]

   override fun getItemId(position: Int) = position.toLong()

   override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
      // A recycled view is returned as it is, so none of the setup below runs again for it.
      if (convertView != null) {
         return convertView
      }

      val view = LayoutInflater.from(context).inflate(R.layout.autocomplete_item, parent, false)
      // itemHeight starts at 0 and is used here unchanged.
      view.layoutParams.height = itemHeight

      // Use a horizontal margin of 16 when no margin is set or the left margin is 0.
      if (this.style.frameStyle.horizontalMargin.isNullOrEmpty()  &&
         this.style.frameStyle.leftMargin.isNullOrEmpty()) {
         // This writes into the shared style object, so the default stays in place for every later
         // call.
         this.style.frameStyle.horizontalMargin = "16"
      } else {
         if (this.style.frameStyle.leftMargin.equals("0")) {
            this.style.frameStyle.horizontalMargin = "16"
         }
      }

      val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
      // This has to run before the labels checks below, because it fills labels.
      setupRecyclerView(recyclerView)

      val container = view.findViewById<LinearLayout>(R.id.mContainer)
      container.applyLayoutParams(style.frameStyle, container.layoutParams as ViewGroup.MarginLayoutParams)

      // （A,B）.  A stands for the dropDown left radius; B stands for the dropDown right radius.
      val (A, B) = getCornerRadii()

      // A non-negative offset places the list below the field. The top corners are squared, the
      // bottom corners take the radii, and the padding goes at the bottom.
      if (autocompleteView.getDropDownVerticalOffset() >= 0) {
         // The copy keeps the zeroed corners out of the shared style.
         val cornerStyle = this.style.cornerStyle.copy()
         cornerStyle.cornerRadiusTopLeft = "0"
         cornerStyle.cornerRadiusTopRight = "0"
         cornerStyle.cornerRadiusBottomLeft = A ?: "0"
         cornerStyle.cornerRadiusBottomRight = B ?: "0"
         applyShadow(container, cornerStyle)

         if (!labels.isNullOrEmpty()) {
            (view as ConstraintLayout).setPadding(0,
               0,
               0,
               8.dpToPx())
         }

      } else {

         // A negative offset means the list opens above the field, so the rounding and padding
         // move to the top.
         val cornerStyle = this.style.cornerStyle.copy()
         cornerStyle.cornerRadiusTopLeft = A
         cornerStyle.cornerRadiusTopRight = B
         cornerStyle.cornerRadiusBottomLeft = "0"
         cornerStyle.cornerRadiusBottomRight = "0"
         applyShadow(container, cornerStyle)
         if (!labels.isNullOrEmpty()) {
            (view as ConstraintLayout).setPadding(0,
               8.dpToPx(),
               0,
               0)
         }
      }
      return view
   }

   private fun setupRecyclerView(recyclerView: RecyclerView) {
      if (items.isEmpty()) {
         return
      }

      labels.clear()
      for (label in items[0]) {
         labels.add(label.optionLabel)
      }

      val onItemClickListener = object : AutocompleteRecyclerAdapter.OnItemClickListener {
         override fun onItemClick(view: View, position: Int) {
            // Ignores positions that no longer fall inside items[0].
            if (items.isEmpty())  return else if (items[0].isEmpty()) return else if (position >= items[0].size) return
            else {
               val filterValue = items[0][position]
               autocompleteView.selectOption(filterValue)
            }
         }
      }

      val adapter = AutocompleteRecyclerAdapter(context, style, labels, onItemClickListener)

      recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
      recyclerView.addItemDecoration(ItemDividerDecoration("0.4", pcAutocomplete.style.dividerLineColor))
      recyclerView.adapter = adapter
   }

   private inner class AutocompleteFilter: Filter() {
      /**
       * Returns the current items unchanged whatever the constraint text is, so publishing only
       * refreshes the list.
       */
      override fun performFiltering(filter: CharSequence?) = FilterResults().apply {
         values = items
         count = items.size
      }

      override fun publishResults(filter: CharSequence?, results: FilterResults) {
         items = results.values as List<java.util.ArrayList<AutocompleteOption>>
         // An empty result invalidates the dataset rather than only notifying a change.
         if (results.count > 0) {
            notifyDataSetChanged()
         } else {
            notifyDataSetInvalidated()
         }
      }
   }
}
