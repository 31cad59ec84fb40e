/*
 * Builds a form text field from a TextInputComponent: a title label above an EditText, with an
 * optional length counter, accessory icon and accessory text beside it. The init block builds the
 * view tree and sets up editor actions and tap-to-focus. In that tree, contentLayout holds
 * rowLayout, and rowLayout holds labelColumn (the label, then inputRow with the field and
 * counter), then the icon and the hint. applyStyle, called afterwards, applies the TextFieldStyle,
 * the placeholder, password masking, validation on focus loss and the TextWatcher. The TextWatcher
 * pushes every keystroke into the component through setValue and updates the counter. Open methods
 * let subclasses change the IME handling, the single-line rule, the placeholder typeface, the
 * minimum height and the counting, and add a bottom layout.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.style.TextFieldStyle
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView.TextInputType
import com.ralratra.sdui.internal.ext.applyLayoutStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyPaddingStyle
import com.ralratra.sdui.internal.ext.applyShadowStyle
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ui.cvv.CountTextView
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.PasswordMaskTransformation
import com.ralratra.sdui.internal.util.keyboard.KeyboardUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * As a StyledLifecycleView it is its own LifecycleOwner, so the lifecycleScope used in
 * requestFocusAndShowKeyboard is bound to lifecycleRegistry.
 */
open class PCTextInputView(
    context: Context,
    val pcTextInput: TextInputComponent
) :
    LinearLayout(context), StyledLifecycleView<TextFieldStyle> {
    /**
     * Created on first access; the lifecycle getter below returns this same object.
     */
    override val lifecycleRegistry by lazy { LifecycleRegistry(this) }
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Same Context as the constructor argument; the click wrappers pass it to
     * KeyboardUtils.showKeyboard.
     */
    var mContext: Context = context
    /**
     * Given zero width and weight 1 below, so it fills this horizontal LinearLayout; applyStyle
     * may replace that weight.
     */
    private val contentLayout = LinearLayout(context)

    private val rowLayout = LinearLayout(context)
    private val labelColumn = LinearLayout(context)
    private var labelView = AppCompatTextView(context)
    private var inputRow = LinearLayout(context)
    var valueTextView = AppCompatEditText(context)

    /**
     * Assigned inside the init block, before any show or hide call reads it.
     */
    private var lengthIndicator: CountTextView
    /**
     * A null minLength counts as 0 for the counter.
     */
    val minLength: Int = pcTextInput.minLength ?: 0
    /**
     * When null, no length filter is set and the counter is never updated.
     */
    val maxLength: Int? = pcTextInput.maxLength
    private var iconView = AppCompatImageView(context)
    private var hintView = AppCompatTextView(context)

    init {
        // valueTextView already exists here because its property initialiser comes before this
        // block.
        initEditorActions()

        clipChildren = false
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        with(contentLayout) {
            orientation = VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f
            )
        }

        // Input Title label
        with(labelColumn) {
            orientation = VERTICAL
        }

        // Zero-width, weight-1 params used for valueTextView inside inputRow and for labelColumn
        // inside rowLayout, so each takes the width its siblings leave.
        val layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )

        with(labelView) {
            text = pcTextInput.title
            labelColumn.addView(this)
        }

        with(inputRow) {
            orientation = HORIZONTAL
            with(valueTextView) {
                setText(pcTextInput.value)

                if (pcTextInput.readOnly) {
                    // Read-only input takes no keyboard input
                    inputType = InputType.TYPE_NULL
                    // A tap cannot focus the field, and in this branch no focusing click wrapper
                    // is installed.
                    isFocusableInTouchMode = false
                } else {
                    // Flags come from the field format string; applyStyle overrides them for the
                    // password format.
                    inputType =
                        AppUtils.helpers.inputTypeToFlags(pcTextInput.inputStyle.fieldFormat)
                    // Calling the final override with null still installs the focus-and-keyboard
                    // wrapper on this view, labelColumn, labelView and valueTextView.
                    this@PCTextInputView.setOnClickListener(null)
                }
                inputRow.addView(this, layoutParams)
            }

            // The initial text is built from maxLength; the third argument is the value frame's
            // bottom padding, or "0" when unset.
            lengthIndicator = CountTextView(
                context,
                "0/$maxLength",
                pcTextInput.inputStyle.valueFrameStyle.paddingBottom ?: "0"
            )
            with(
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            ) {
                // This gravity keeps the counter at the bottom of inputRow, and the unqualified
                // addView below resolves to inputRow.
                gravity = Gravity.BOTTOM

                // Only the initial state: a bottom layout hides the counter, and applyStyle hides
                // it when maxLength is null.
                if (pcTextInput.inputStyle.showCount) {
                    showLengthIndicator()
                } else {
                    hideLengthIndicator()
                }
                addView(lengthIndicator, this)
            }

            labelColumn.addView(this)
        }

        rowLayout.addView(labelColumn, layoutParams)

        with(LayoutParams(
            20.dpToPx(),
            20.dpToPx()
        )) {
            gravity = Gravity.CENTER
            // loadIcon makes the icon visible; otherwise it is GONE and takes no space.
            if (pcTextInput.iconAccessory) {
                loadIcon(pcTextInput.accessoryIconUrl, pcTextInput.accessoryIconColor)
            } else {
                hideIconView()
            }
            rowLayout.addView(iconView, this)
        }

        hintView.apply {
            text = pcTextInput.accessoryText
        }

        with(LayoutParams(
            LayoutParams.WRAP_CONTENT,
            20.dpToPx()
        )) {
            gravity = Gravity.CENTER
            if (pcTextInput.textAccessory) {
                showHintView()
            } else {
                hideHintView()
            }
            rowLayout.addView(hintView, this)
        }

        contentLayout.addView(rowLayout)

        // A subclass may supply an extra bottom layout
        val bottomLayout = getBottomLayout()
        // The bottom layout is added only when showCount is true and the subclass returns one.
        if (pcTextInput.inputStyle.showCount) {
            bottomLayout?.apply {

                // The bottom layout replaces the length count text view
                hideLengthIndicator()
                contentLayout.addView(bottomLayout)
            }
        }

        addView(contentLayout)
    }

    private fun getPlaceHolder(): String? {
        return pcTextInput.placeholder
    }

    fun hideHintView() {
        hintView.visibility = GONE
    }

    fun hideIconView() {
        iconView.visibility = GONE
    }

    /**
     * Open so subclasses can replace it. Returning true consumes the action; any other action, or
     * a parent that is not Refreshable, returns false and leaves handling to the EditText.
     */
    open fun initEditorActions() {
        // "Next" when the parent can move focus on, otherwise "Done"
        valueTextView.imeOptions = if (pcTextInput.parent is Refreshable)
            EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
        valueTextView.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (pcTextInput.parent is Refreshable) {
                    (pcTextInput.parent as Refreshable).refresh()
                    // The keyboard stays open only when the parent is itself a TextInputComponent.
                    if (pcTextInput.parent !is TextInputComponent) {
                        KeyboardUtils.hideKeyboard(valueTextView, context)
                    }
                    true
                } else false
            } else false
        }
    }

    /**
     * Single-line mode is on only when the field format equals "lowercase", the value of
     * TextInputType.LOWER_CASE.
     */
    open fun updateSingleLine() {
        valueTextView.isSingleLine =
            pcTextInput.inputStyle.fieldFormat == TextInputType.LOWER_CASE.value
    }

    fun showLengthIndicator() {
        lengthIndicator.visibility = VISIBLE
    }

    /**
     * setText fires the TextWatcher added in applyStyle, so the component value and the counter
     * follow.
     */
    fun setLowerText(lowerText: String) {
        valueTextView.setText(lowerText)
    }

    /**
     * Final, so this wrapping cannot be bypassed. The given listener, which may be null, runs
     * first; then, unless readOnly, the EditText is focused and the keyboard shown. The same
     * wrapper goes on this view, labelColumn, labelView and valueTextView, so tapping any part
     * behaves alike.
     */
    final override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener {
            l?.onClick(it)
            if (!pcTextInput.readOnly) {
                valueTextView.apply {
                    requestFocus()
                    KeyboardUtils.showKeyboard(mContext, this)
                }
            }
        }
        labelColumn.apply {
            setOnClickListener {
                l?.onClick(it)
                if (!pcTextInput.readOnly) {
                    valueTextView.apply {
                        requestFocus()
                        KeyboardUtils.showKeyboard(mContext, this)
                    }
                }
            }
        }
        labelView.apply {
            setOnClickListener {
                l?.onClick(it)
                if (!pcTextInput.readOnly) {
                    valueTextView.apply {
                        requestFocus()
                        KeyboardUtils.showKeyboard(mContext, this)
                    }
                }
            }
        }
        valueTextView.apply {
            setOnClickListener {
                l?.onClick(it)
                if (!pcTextInput.readOnly) {
                    valueTextView.apply {
                        requestFocus()
                        KeyboardUtils.showKeyboard(mContext, this)
                    }
                }
            }
        }
    }

    /**
     * Used while the field is empty, both in applyStyle and in the TextWatcher.
     */
    open fun getPlaceHolderTypeface(): Int {
        return Typeface.NORMAL
    }

    open fun getValueTextViewMinHeight(): Int {
        return LayoutParams.WRAP_CONTENT
    }

    /**
     * A returned layout goes below rowLayout in place of the counter, but only when showCount is
     * true.
     */
    open fun getBottomLayout(): LinearLayout? {
        return null
    }

    fun hideLengthIndicator() {
        lengthIndicator.visibility = GONE
    }

    fun showHintView() {
        hintView.visibility = VISIBLE
    }

    open fun requestFocusAndShowKeyboard() {
        valueTextView.apply {
            requestFocus()
            // Put cursor at the end of the entered text
            setSelection(text?.length ?: 0)
            // performClick runs the wrapper installed by setOnClickListener, which also focuses
            // and shows the keyboard unless readOnly.
            performClick()

            // Show the keyboard after a short delay
            lifecycleScope.launch {
                // The coroutine runs in this view's lifecycle scope, so it is cancelled if that
                // lifecycle reaches DESTROYED within the 100 ms.
                delay(100)
                KeyboardUtils.showKeyboard(this@PCTextInputView.context, valueTextView)
            }
        }
    }

    /**
     * The focus validation, the value sync and the length filter exist only after this call.
     */
    override fun applyStyle(pactComponentStyle: TextFieldStyle) {
        contentLayout.applyLayoutStyle(pactComponentStyle.componentBorderStyle)
        // A ratio width becomes contentLayout's weight in place of 1 from init; a null width gives
        // 1.0.
        if (AppUtils.helpers.isRatioValue(pactComponentStyle.componentBorderStyle.width)) {
            (contentLayout.layoutParams as LayoutParams).apply {
                this.weight = pactComponentStyle.componentBorderStyle.width?.toFloat() ?: 1.0f
            }
        }

        with(pactComponentStyle) {
            var componentFrameStyle = componentFrameStyle
            var componentFrameSpacing = componentFrameSpacing
            var titleTextStyle = titleTextStyle
            var titleFrameStyle = titleFrameStyle
            var valueTextStyle = valueTextStyle
            var valueFrameStyle = valueFrameStyle

            contentLayout.applyShadowStyle(componentFrameStyle)
            applyPaddingStyle(contentLayout, componentFrameSpacing)

            labelView.applyTextStyle(titleTextStyle)
            labelView.applyPadding(titleFrameStyle)

            valueTextView.hint = getPlaceHolder()
            // -- Transparent background
            valueTextView.background = null
            updateSingleLine()

            // Mask password input
            if (pcTextInput.inputStyle.fieldFormat == TextInputType.PASSWORD.value) {
                // Overrides the flags from init. The mask transformation changes only what is
                // drawn, so setValue still receives the typed characters.
                valueTextView.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                valueTextView.transformationMethod = PasswordMaskTransformation()
            }

            // The value style is applied first; an empty field then gets the placeholder style and
            // typeface on top.
            valueTextView.applyTextStyle(valueTextStyle)
            with(valueTextView) {
                if (this.text.isNullOrEmpty()) {
                    applyTextStyle(pcTextInput.inputStyle.placeHolderTextStyle)
                    // Set the typeface
                    setTypeface(
                        null,
                        getPlaceHolderTypeface()
                    )
                }
                minHeight = getValueTextViewMinHeight()
            }
            valueTextView.applyPadding(valueFrameStyle)

            // Validation runs each time focus leaves the field; any result other than the exact
            // string "OK" is shown as a toast.
            valueTextView.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    val errorMessage = pcTextInput.validate()
                    // Show error toast for text input
                    if (errorMessage != "OK") {
                        AppUtils.helpers.showToast(errorMessage)
                    }
                }
            }

            valueTextView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged
                            (charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged
                            (charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // The component's value is updated on every keystroke, before any styling, through
                    // setValue so its listener and the enable rules hear of it.
                    pcTextInput.setValue(charSequence.toString())
                    if (charSequence.isNullOrEmpty()) {
                        // Set the typeface
                        valueTextView.setTypeface(
                            null,
                            getPlaceHolderTypeface()
                        )
                    } else {
                        // Example: deleting the last character leaves an empty sequence, so only
                        // the placeholder typeface is set; typing again reapplies valueTextStyle.
                        valueTextView.applyTextStyle(pactComponentStyle.valueTextStyle)
                    }
                    updateLengthCount(charSequence?.length ?: 0)

                }

                override fun afterTextChanged(editable: Editable?) {
                }
            })

            // The style's accessory text style is combined with the component's own
            // accessoryTextStyle through plus.
            hintView.applyTextStyle(accessoryTextStyle.plus(pcTextInput.accessoryTextStyle))
        }
        // Watch for max text length
        if (pcTextInput.inputStyle.showCount && maxLength != null) {
            valueTextView.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            lengthIndicator.setCountText(valueTextView.text?.length ?: 0, minLength, maxLength)
        } else {
            hideLengthIndicator()
        }
    }

    /**
     * Called by the TextWatcher on every change. Example: typing "abc" with minLength 0 and
     * maxLength 10 calls setCountText(3, 0, 10).
     */
    open fun updateLengthCount(count: Int) {
        maxLength?.apply {
            lengthIndicator.setCountText(count, minLength, this)
        }
    }

    fun loadIcon(iconUrl: String?, iconColor: String?) {
        // Glide loads and tints the image only for a non-empty URL, using the parsed colour or its
        // default.
        if (!TextUtils.isEmpty(iconUrl)) {
            context.withGlide()?.load(iconUrl)?.into(iconView)
            iconView.setTintColor(AppUtils.helpers.parseColorOrDefault(iconColor))
        }
        // The icon is made visible even when no URL was given.
        iconView.visibility = VISIBLE
    }
}
