/*
 * Binds carousel slides into pages of a RecyclerView-backed pager, inflating one layout per page
 * and filling it with a slide's title, subtitle and remote image. The owning view passes in fixed
 * title and subtitle heights so pages line up whatever their text length, plus one
 * TitleSubtitleStyle that is applied again on every bind. The holder keeps no view references and
 * looks its child views up each time it binds.
 */
package com.ralratra.sdui.internal.comps.view.cars

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.TitleSubtitleStyle
import com.ralratra.sdui.internal.ext.applyFrameStyle
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.AppUtils

internal class PCCarouselAdapter(
    val context: Context,
    private val slides: List<PCCarouselSlide>,
    val style: TitleSubtitleStyle,
    private val titleViewHeight: Int,
    private val subtitleViewHeight: Int,
) : androidx.recyclerview.widget.RecyclerView.Adapter<PCCarouselAdapter.SlideViewHolder>() {
    override fun getItemCount(): Int = slides.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SlideViewHolder {
        // The layout root must be a LinearLayout or the cast throws; attachToRoot is false because
        // RecyclerView attaches the item view itself.
        val slideView =
            LayoutInflater
                .from(context)
                .inflate(R.layout.item_view_pager, parent, false) as android.widget.LinearLayout
        return SlideViewHolder(slideView)
    }

    override fun onBindViewHolder(
        holder: SlideViewHolder,
        position: Int,
    ) {
        holder.bind(context, slides[position], style, titleViewHeight, subtitleViewHeight)
    }

    class SlideViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        fun bind(
            context: Context,
            slide: PCCarouselSlide,
            style: TitleSubtitleStyle,
            titleViewHeight: Int,
            subtitleViewHeight: Int,
        ) {
            val titleView: TextView = itemView.findViewById(R.id.slide_title_view)
            titleView.text = slide.title
            titleView.height = titleViewHeight
            val subtitleView: TextView = itemView.findViewById(R.id.slide_subtitle_view)
            subtitleView.text = slide.subtitle
            subtitleView.height = subtitleViewHeight
            val imgView: AppCompatImageView = itemView.findViewById(R.id.slide_image_view)
            // Width and height both use the first value of the screen size in dp converted to
            // pixels, so the image is square; a first value of 360 at density 2.0 gives 720 by 720
            // px.
            imgView.layoutParams = LinearLayout.LayoutParams(
                AppUtils.helpers.getScreenSizeDp(context).first.dpToPx(),
                AppUtils.helpers.getScreenSizeDp(context).first.dpToPx()
            )
            // If withGlide returns null no image is requested; skipMemoryCache makes Glide bypass
            // its in-memory cache for this load.
            context.withGlide()?.load(slide.imageUrl)?.skipMemoryCache(true)?.into(imgView)
            val titleTextStyle = style.titleTextStyle
            // textAlign is written onto the style object shared by every page, so each bind
            // overwrites it with the same top_center value before applying it.
            titleTextStyle.textAlign = "top_center"
            titleView.applyTextStyle(titleTextStyle)
            applyFrameStyle(titleView, style.titleFrameStyle)
            val subtitleTextStyle = style.subtitleTextStyle
            subtitleTextStyle.textAlign = "top_center"
            subtitleView.applyTextStyle(subtitleTextStyle)
            applyFrameStyle(subtitleView, style.subtitleFrameStyle)
        }
    }
}
