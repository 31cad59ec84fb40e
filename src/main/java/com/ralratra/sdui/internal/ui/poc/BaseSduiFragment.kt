/*
 * Base fragment that inflates a view-binding layout and copies its body container, bottom and
 * floating CTA containers, error view and scroll view into lateinit fields for subclasses. The
 * binding is held only from onCreateView until onDestroyView.
 */
package com.ralratra.sdui.internal.ui.poc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import carbon.widget.LinearLayout
import com.ralratra.sdui.databinding.PreviewBaseBinding
import com.ralratra.sdui.internal.ui.cvv.CusErrHandVv

@Deprecated("Not in use since 2022/06/29")
abstract class BaseSduiFragment : Fragment() {

    lateinit var scrollView : NestedScrollView

    private var _binding: PreviewBaseBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    lateinit var bodyContainer : LinearLayout
    lateinit var bottomCtaContainer : LinearLayout
    lateinit var floatingCtaContainer : LinearLayout
    lateinit var errorHandlingView : CusErrHandVv

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PreviewBaseBinding.inflate(inflater, container, false)
        bodyContainer = binding.bodyContainer
        bottomCtaContainer = binding.ctaContainerBottom
        floatingCtaContainer = binding.ctaContainerFloating
        errorHandlingView = binding.errorHandlingView
        scrollView = binding.scrollView

        // Total weight of 12 for body children that use layout weights.
        bodyContainer.weightSum = 12f
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the fragment's hold on the destroyed view hierarchy through the binding.
        _binding = null
    }
}
