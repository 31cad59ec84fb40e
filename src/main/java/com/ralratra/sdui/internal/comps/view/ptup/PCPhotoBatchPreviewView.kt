/*
 * Read-only variant of the photo batch grid: it reports a bottom bar, so the parent builds no CTA
 * or counter, and tapping a filled thumbnail opens the preview with a shared-element transition.
 */
package com.ralratra.sdui.internal.comps.view.ptup

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.internal.comps.model.PhotoBatchComponent
import com.ralratra.sdui.internal.comps.view.preview.PCImgPreAct
import com.ralratra.sdui.internal.ui.pre.PreAct

internal class PCPhotoBatchPreviewView(
    context: Context, pcPhotoBatchPreview: PhotoBatchComponent? = null
) : PCPhotoBatchUploadView(context, pcPhotoBatchPreview) {
    override fun onImageClick(view: View, position: Int) {
        // Unlike the parent, an empty placeholder is ignored instead of opening the chooser.
        if (mImagesList[position].isEmpty()) return
        val intent = Intent(mContext, PCImgPreAct::class.java)
        intent.putExtra("INPUT_IMAGES_PATH", mImagesList)
        intent.putExtra("INPUT_CURRENT_ITEM_POS", position)
        // The whole item view is the shared element; its name must match the form the parent's
        // sharedElementCallback remaps on return.
        val pair: Pair<View, String> = Pair(view, "view:image$position")
        val options: ActivityOptionsCompat =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                mContext as PreAct,
                pair
            )
        ActivityCompat.startActivity(mContext, intent, options.toBundle())
        clearSharedTransitions(mContext as PreAct)
    }

    /**
     * True makes the parent's init skip the CTA and counter, and refreshCounterState return early.
     */
    override fun showsBottomBar(): Boolean = true
    /**
     * Created when this subclass's fields initialize, replacing the parent's lazy registry.
     */
    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
}
