/*
 * Supplies one zoomable page per image string to a ViewPager. Each page is inflated from a layout,
 * loaded through Glide, and tagged so the hosting preview activity can find it by position. The
 * per-page load listener hides that page's spinner and resumes the host's postponed enter
 * transition, so the adapter's context must be an Activity.
 */
package com.ralratra.sdui.internal.comps.view.preview

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.ralratra.sdui.R

class ImagePagerAdapter(
    val context: Context,
    private val imageList: List<String>,
    private val onItemClickListener: View.OnClickListener
) : PagerAdapter() {

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching so the adapter can add it itself below; this root view is
        // also the key handed back to ViewPager.
        val itemView = inflater.inflate(R.layout.image_slider_item, container, false)
        val progressView = itemView.findViewById<ProgressBar>(R.id.progress_view)
        val imageView: PhotoView = itemView.findViewById<PhotoView>(R.id.large_image_view)

        //Setup Zoom.
        imageView.setScaleLevels(1f, 3f, 10f)

        //Setup transition.
        ViewCompat.setTransitionName(imageView, PCImgPreAct.IMAGE_TAG_PREFIX + position)
        // The same prefix-plus-position string is used as the tag so PCImgPreAct can find a page's
        // PhotoView with findViewWithTag; position 3 gives "view:image3".
        imageView.tag = PCImgPreAct.IMAGE_TAG_PREFIX + position

        //Setup listener.
        imageView.setOnClickListener(onItemClickListener)
        Glide.with(context)
            .load(imageList[position])
            .addListener(ImageLoadListener(progressView, this))
            .into(imageView)
        container.addView(itemView)
        return itemView
    }

    override fun getCount(): Int = imageList.size
    /**
     * Identity comparison works because the key returned by instantiateItem is the page view
     * itself; the cast assumes the layout root is a RelativeLayout.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean =
        view == `object` as RelativeLayout

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }

    class ImageLoadListener(
        private val bar: ProgressBar,
        private val adapter: ImagePagerAdapter
    ) : RequestListener<Drawable> {
        /**
         * Both callbacks return false, so Glide still sets the loaded or error drawable on the
         * PhotoView, and both resume the postponed transition so a failed load does not leave the
         * activity waiting.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            (adapter.context as Activity).startPostponedEnterTransition()
            bar.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            (adapter.context as Activity).startPostponedEnterTransition()
            bar.visibility = View.GONE
            return false
        }
    }
}
