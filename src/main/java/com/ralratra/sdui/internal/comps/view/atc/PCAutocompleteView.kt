/*
 * Implements a server-described autocomplete field: a title and a clearable autocomplete input sit
 * in a vertical layout, and typed text becomes debounced backend suggestion requests. Keystrokes
 * go from the text watcher into querySubject; after debounce and the empty filter, switchMap
 * starts createSuggestionObservable. That launches a main-thread coroutine which fetches options
 * through the listener, trims them to maxItems, sizes and positions the drop-down, and tags the
 * model's stateSet with one suggestion state before reapplying styles. applyStyle must run before
 * the child views are used, because it creates them and installs the watcher.
 */
package com.ralratra.sdui.internal.comps.view.atc

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.google.gson.JsonArray
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.AutocompleteModel
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.style.AutoSuggestStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.applyCornerStyle
import com.ralratra.sdui.internal.ext.applyFrameStyle
import com.ralratra.sdui.internal.ext.applyPaddingStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.http.ApiService
import com.ralratra.sdui.internal.mvi.data.network.RetrofitProvider
import com.ralratra.sdui.internal.ui.cvv.ClearableAutoCompleteTextView
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.keyboard.KeyboardPopup
import com.ralratra.sdui.internal.util.keyboard.KeyboardUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PCAutocompleteView(context: Context, private val pcAutoComplete: AutocompleteModel) :
    LinearLayout(context), StyledLifecycleView<AutoSuggestStyle>, LifecycleObserver {
    /**
     * lifecycle returns this registry, so lifecycleScope coroutines launched here are cancelled
     * when the registry reaches DESTROYED.
     */
    override val lifecycleRegistry = LifecycleRegistry(this)
    private lateinit var mTitleTextView: AppCompatTextView
    private val wrapperLayout: LinearLayout = LinearLayout(context)
    private val contentLayout: LinearLayout = LinearLayout(context)
    /**
     * Shared with the adapter and the item-click handler. It is cleared and refilled in place on
     * each fetch, so row positions always index this list.
     */
    private val mItems = ArrayList<AutocompleteOption>()
    lateinit var mAutocompleteView: ClearableAutoCompleteTextView
    private val querySubject: PublishSubject<String> = PublishSubject.create()
    private lateinit var mTextWatcher: TextWatcher
    private val queryObserver: DisposableObserver<String> =
        object : DisposableObserver<String>() {
            override fun onComplete() {}
            override fun onError(e: Throwable) {}

            override fun onNext(query: String) {
                querySubject.onNext(query)
            }
        }
    private lateinit var mAutocompleteAdapter: AutocompleteAdapter
    private val disposables = CompositeDisposable()
    var mKeyboardHeightProvider: KeyboardPopup? = null
    /**
     * Stays 0 until KeyboardPopup reports a height, and is subtracted from the space below the
     * field.
     */
    private var keyboardHeight = 0
    /**
     * True only while setLowerText writes text. The watcher then keeps the model value and sends
     * an empty query.
     */
    private var suppressTextChange = false
    lateinit var mOnTextChangedListener: OnTextChangedListener
    private lateinit var autoCompleteFocusListener: View.OnFocusChangeListener
    /**
     * Caps how many fetched options are copied into mItems.
     */
    private var maxItems = 0

    init {
        maxItems = pcAutoComplete.style.maxSuggestionCount

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // The wrapper gets zero width and weight 1, so its width comes from the weight rather than
        // from its content.
        wrapperLayout.orientation = VERTICAL
        wrapperLayout.layoutParams = LayoutParams(
            0,
            LayoutParams.WRAP_CONTENT,
            1f
        )
        contentLayout.orientation = VERTICAL
        wrapperLayout.addView(contentLayout)
        addView(wrapperLayout)

        // Default listener. Editing clears the model value, so typed text is never left paired
        // with an earlier selection. The style lambda reapplies model styles and then this view's
        // style, so stateSet changes take visual effect.
        setOnTextChangedListener(object : OnTextChangedListener {
            override suspend fun fetchOptions(term: String): ArrayList<AutocompleteOption> {
                return loadOptions(term)
            }

            override fun onTextEdited() {
                pcAutoComplete.setValue(null)
            }

            override fun suggestionStateTarget(): Pair<ComponentModel<*, *>, () -> Unit> {
                return Pair(
                    pcAutoComplete,
                    {
                        pcAutoComplete.applyStyles()
                        applyStyle(pcAutoComplete.style)
                    })
            }

            override fun onOptionSelected(acOption: AutocompleteOption) {}
        })
        // Only stored here. applyStyleToChildren attaches it to the input once that view exists.
        // On focus loss the model is validated.
        setOnAutoCompleteFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val errorText: String =
                    pcAutoComplete.validate()
                // "OK" is the only errorText that shows no toast.
                if (errorText != "OK") {
                    AppUtils.helpers.showToast(errorText)
                }
            }
        })
        // Debounce keystrokes so the backend is not queried on every change
        querySubject.debounce(
            pcAutoComplete.style.debounceMillis.toLong(),
            TimeUnit.MILLISECONDS
        ).filter { it.isNotEmpty() }.switchMap { query ->
            createSuggestionObservable(query)
        }.observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(queryObserver)
        // Adding the observer lets onDestroy end the chain. Empty strings are filtered out above,
        // so the empty query sent while suppressTextChange is set never starts a fetch. With
        // debounceMillis 300, typing "ab" then "abc" within 300 ms sends only "abc".
        disposables.add(queryObserver)
        // The view must be built with an Activity context, or this cast throws ClassCastException.
        mKeyboardHeightProvider = KeyboardPopup(context as Activity)
        mKeyboardHeightProvider?.addListener(getKeyboardListener())
    }

    //region lifecycle
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
    //endregion

    override fun onDestroy(owner: LifecycleOwner) {
        disposables.clear()
    }

    /**
     * The keyboard popup is hidden on pause and reattached in onResume.
     */
    override fun onPause(owner: LifecycleOwner) {
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider?.hidePopup()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider?.attachToActivity()
        }
    }

    fun setOnAutoCompleteFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener) {
        autoCompleteFocusListener = onFocusChangeListener
    }

    fun setOnTextChangedListener(onTextChangedListener: OnTextChangedListener) {
        mOnTextChangedListener = onTextChangedListener
    }

    /**
     * Returns the bottom padding in px minus 1 dp. For example, paddingBottom 8 gives 8.dpToPx() -
     * 1.dpToPx(), and a null padding gives 0.
     */
    private fun getBottomOffset(): Int {
        return pcAutoComplete.style.paddingStyle.paddingBottom?.let {
            it.toInt().dpToPx() - 1.dpToPx()
        } ?: 0
    }

    /**
     * With three or fewer items this returns the fixed 100 dp from availableDropDownSpace.
     * Otherwise the list uses the space above when that is at least as large. For example, below
     * 300 and above 900 with a 50 px title gives 850. A negative result falls back to
     * WRAP_CONTENT.
     */
    private fun getDropDownHeight(): Int {
        val heightAbove: Int = availableSpaceAbove()
        var heightBelow = availableDropDownSpace()
        if (hasFewItems()) {
            return heightBelow
        }
        if (heightBelow <= heightAbove) {
            heightBelow = heightAbove - mTitleTextView.height
        }
        return if (heightBelow < 0) {
            LayoutParams.WRAP_CONTENT
        } else heightBelow
    }

    /**
     * Returns the small positive bottom offset only when the current dropDownHeight fits below and
     * is not WRAP_CONTENT. Otherwise it returns the negative top offset that lifts the list above
     * the field.
     */
    fun getDropDownVerticalOffset(): Int {
        val translateToTop = getTopOffset()
        val translateToBottom = getBottomOffset()
        return if (availableDropDownSpace() >= mAutocompleteView.dropDownHeight && mAutocompleteView.dropDownHeight != LayoutParams.WRAP_CONTENT) {
            // we have enough space in the bottom for displaying autocomplete list
            translateToBottom
        } else {
            translateToTop
        }
    }

    private fun getKeyboardListener(): KeyboardPopup.KeyboardHeightListener {
        return object : KeyboardPopup.KeyboardHeightListener {
            override fun onHeightChanged(height: Int) {
                this@PCAutocompleteView.keyboardHeight = height
            }
        }
    }

    /**
     * Gives a negative shift equal to the list, input, title and top padding heights combined. For
     * example, 600, 120 and 50 with no padding gives -770. updateSuggestionState reads any
     * negative offset as "at top".
     */
    private fun getTopOffset(): Int {
        val totalHeight = 0 - mAutocompleteView.dropDownHeight
        var offset: Int = totalHeight - mAutocompleteView.height - mTitleTextView.height
        offset -= pcAutoComplete.style.paddingStyle.paddingTop?.toInt()?.dpToPx() ?: 0
        return offset
    }

    private fun setLowerText(acOption: AutocompleteOption) {
        setLowerText(acOption.optionLabel)
    }

    /**
     * Few items always get 100 dp. Otherwise the space is the display height minus the keyboard,
     * minus this view's bottom edge in the window, minus an 8 dp margin. For example, 2000 - 800 -
     * (600 + 200) leaves 400 px before the margin.
     */
    fun availableDropDownSpace(): Int {
        if (hasFewItems()) {
            return 100.dpToPx()
        }
        // getDisplaySizePx returns a pair, and its second element is taken as the height.
        val displayHeight: Int = AppUtils.helpers.getDisplaySizePx(context).second as Int
        val locI = IntArray(2)
        getLocationInWindow(locI)
        val y: Int = locI.get(1)
        val dropDownStartPos: Int = y + height
        return displayHeight - keyboardHeight - dropDownStartPos - 8.dpToPx()
    }

    /**
     * Measures from the status bar down to this view's top, adding the title height and an 8 dp
     * margin.
     */
    fun availableSpaceAbove(): Int {
        val locI = IntArray(2)
        getLocationInWindow(locI)
        val y: Int = locI.get(1)
        val statusBarOffset: Int = AppUtils.helpers.getStatusBarHeight(context)
        return y + mTitleTextView.height - statusBarOffset + 8.dpToPx()
    }

    /**
     * Three or fewer counts as few, which includes an empty list.
     */
    fun hasFewItems(): Boolean {
        return mItems.size <= 3
    }

    /**
     * The isInitialized guard makes this idempotent, so repeated applyStyle calls never stack
     * watchers.
     */
    fun installTextWatcher() {
        if (!this::mTextWatcher.isInitialized) {
            mTextWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Order per change: the selection is cleared unless the text is programmatic, any
                // open list is dismissed, and empty text gets placeholder styling. Text shorter
                // than threshold stops here. Only then is a query sent.
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Reset the selection if the user edits the text
                    if (!suppressTextChange) {
                        if (this@PCAutocompleteView::mOnTextChangedListener.isInitialized) {
                            mOnTextChangedListener.onTextEdited()
                        }
                    }
                    // Dismissing fires the dismiss listener set in applyStyleToChildren, which
                    // resets the model to noSuggestionList.
                    if (mAutocompleteView.isPopupShowing) {
                        mAutocompleteView.dismissDropDown()
                    }
                    if (s == null || s.isEmpty()) {
                        applyNormalTextStyle(pcAutoComplete.style.listStyle.placeHolderTextStyle)
                        mAutocompleteView.hideClearIcon()
                        return
                    }
                    mAutocompleteView.applyTextStyle(
                        pcAutoComplete.style.listStyle.valueTextStyle
                    )
                    mAutocompleteView.showClearIcon()
                    // Do nothing if the length of text is lower that the threshold
                    if (s.length < pcAutoComplete.style.threshold) {
                        return
                    }
                    // With threshold 2, "a" stops above and "ab" is queued.
                    querySubject.onNext(if (suppressTextChange) "" else s.toString())
                }
            }
            mAutocompleteView.addTextChangedListener(mTextWatcher)
        }
    }

    fun setLowerText(text: String?) {
        // The flag is held only while the text is written. The cursor is placed at the end of
        // the new text.
        suppressTextChange = true
        // TextView.setText calls the watcher synchronously, so onTextChanged sees the flag still
        // true.
        mAutocompleteView.setText(text ?: "")
        mAutocompleteView.setSelection(text?.length ?: 0)
        suppressTextChange = false
    }

    /**
     * The inner observable emits no items and completes right after launching the coroutine. All
     * fetching and drop-down work happens in that main-thread coroutine, not on the io scheduler.
     */
    fun createSuggestionObservable(term: String): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter: ObservableEmitter<String> ->
            try {
                lifecycleScope.launch(Dispatchers.Main) {
                    // A programmatic setText from setLowerText sends an empty query, which is
                    // filtered out, so selecting an option never reopens the list. If the flag is
                    // still set here, this only resets the model to noSuggestionList, clears the
                    // flag and returns without fetching.
                    if (suppressTextChange) {
                        mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.remove("withSuggestionListAtBottom")
                        mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.remove("withSuggestionListAtTop")
                        mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.add("noSuggestionList")
                        mOnTextChangedListener.suggestionStateTarget().second?.invoke()
                        suppressTextChange = false
                        return@launch
                    }
                    // loadOptions switches to IO, so this suspends without blocking the main
                    // thread.
                    val allItems: ArrayList<AutocompleteOption> = mOnTextChangedListener.fetchOptions(term)
                    // mItems is cleared before the staleness check. A response for older text
                    // therefore leaves the list empty and shows nothing.
                    mItems.clear()
                    // Drops the result if the user has typed past the term that was fetched.
                    if (mAutocompleteView.text.toString() != term) {
                        return@launch
                    }
                    // Keep at most maxItems suggestions
                    if (maxItems < allItems.size) {
                        for (i in 0 until maxItems) {
                            mItems.add(allItems[i])
                        }
                    } else {
                        mItems.addAll(allItems)
                    }
                    // Uses the previous dropDownHeight, because the new height is only set after
                    // the styles re-run.
                    val topOffset: Int = getDropDownVerticalOffset()
                    updateSuggestionState(
                        mOnTextChangedListener.suggestionStateTarget().first,
                        topOffset
                    )
                    mOnTextChangedListener.suggestionStateTarget().second?.invoke()
                    // The new height depends on mItems.size, so it is set only after mItems is
                    // refilled.
                    mAutocompleteView.dropDownHeight = getDropDownHeight()
                    mAutocompleteView.dropDownVerticalOffset = getDropDownVerticalOffset()
                    // The state is corrected if recomputing with the new height moved the list
                    // between top and bottom.
                    if (mAutocompleteView.dropDownVerticalOffset != topOffset) {
                        updateSuggestionState(
                            mOnTextChangedListener.suggestionStateTarget().first,
                            mAutocompleteView.dropDownVerticalOffset
                        )
                        mOnTextChangedListener.suggestionStateTarget().second?.invoke()
                    }
                    // Pass the drop-down height to the adapter as its item height
                    val adapter = mAutocompleteView.adapter as AutocompleteAdapter
                    adapter.itemHeight = mAutocompleteView.dropDownHeight
                    // Held at 0 for one second, then raised to Int.MAX_VALUE.
                    mAutocompleteView.minFilterLength = 0
                    try {
                        mAutocompleteAdapter.notifyDataSetChanged()
                        // A failure to show is logged, so the coroutine still reaches the flag
                        // reset below.
                        mAutocompleteView.showDropDown()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Restore the filter length after a second
                    this@PCAutocompleteView.lifecycleScope.launch {
                        delay(1000)
                        mAutocompleteView.minFilterLength = Int.MAX_VALUE
                    }
                    suppressTextChange = false
                }
            } catch (e: InterruptedException) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
            // Completion does not wait for the coroutine launched above.
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
    }

    /**
     * Runs on the IO dispatcher and creates a fresh ApiService per call. The model's identifying
     * fields are sent with the query.
     */
    suspend fun loadOptions(query: String): ArrayList<AutocompleteOption> {
        return withContext(Dispatchers.IO) {
            val acList: ArrayList<AutocompleteOption> = ArrayList<AutocompleteOption>()
            try {
                val apiService: ApiService =
                    RetrofitProvider.create(ApiService::class.java)
                val result: JsonArray =
                    apiService.getAutocomplete(
                        pcAutoComplete.name,
                        pcAutoComplete.elementId,
                        pcAutoComplete.selector,
                        pcAutoComplete.text,
                        pcAutoComplete.endpoint,
                        query
                    ) as JsonArray
                // Each JSON element is parsed with Gson, and its label and value are copied into a
                // new PCAutocompleteViewModel.
                for (vm in result) {
                    val apiAcVM: PCAutocompleteViewModel =
                        AppUtils.gson.fromJson(
                            vm,
                            PCAutocompleteViewModel::class.java
                        )
                    val caVM: PCAutocompleteViewModel =
                        PCAutocompleteViewModel(
                            apiAcVM.label, apiAcVM.value
                        )
                    acList.add(caVM)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            acList
        }
    }

    /**
     * Leaves exactly one of the three suggestion states in stateSet. For example, 4 items at
     * offset -770 gives withSuggestionListAtTop. The Boolean returned is the result of the final
     * add.
     */
    private fun updateSuggestionState(model: ComponentModel<*, *>, topOffset: Int): Boolean =
        if (mItems.size > 0) {
            model.stateSet.remove("noSuggestionList")
            model.stateSet.remove("withSuggestionListAtBottom")
            model.stateSet.remove("withSuggestionListAtTop")
            if (topOffset >= 0) {
                model.stateSet.add("withSuggestionListAtBottom")
            } else {
                model.stateSet.add("withSuggestionListAtTop")
            }
        } else {
            model.stateSet.remove("withSuggestionListAtBottom")
            model.stateSet.remove("withSuggestionListAtTop")
            model.stateSet.add("noSuggestionList")
        }

    /**
     * When frameStyle.width is a ratio, it becomes this view's layout weight. A null width falls
     * back to 1.
     */
    override fun applyStyle(pactComponentStyle: AutoSuggestStyle) {
        applyStyleToChildren(pactComponentStyle)
        if (AppUtils.helpers.isRatioValue(pactComponentStyle.frameStyle.width)) {
            (layoutParams as LayoutParams).weight =
                pactComponentStyle.frameStyle.width?.toFloat() ?: 1f
        }
    }

    /**
     * The title and input are created and appended once, title first. Every call restyles them.
     */
    fun applyStyleToChildren(pactComponentStyle: AutoSuggestStyle) {
        applyFrameStyle(wrapperLayout, pactComponentStyle.frameStyle)
        applyCornerStyle(wrapperLayout, pactComponentStyle.cornerStyle)
        applyPaddingStyle(wrapperLayout, pactComponentStyle.paddingStyle)

        val titleTextStyle: TextStyle = pactComponentStyle.listStyle.titleTextStyle
        val titlePadding: PaddingStyle = pactComponentStyle.listStyle.titleFrameStyle
        val textStyle: TextStyle = pactComponentStyle.listStyle.valueTextStyle
        val textPadding: PaddingStyle = pactComponentStyle.listStyle.valueFrameStyle
        val textPlaceholderStyle: TextStyle = pactComponentStyle.listStyle.placeHolderTextStyle

        if (!this::mTitleTextView.isInitialized) {
            mTitleTextView = AppCompatTextView(context)
            mTitleTextView.text = pcAutoComplete.style.title
            contentLayout.addView(mTitleTextView)
        }
        mTitleTextView.applyTextStyle(titleTextStyle)
        this.mTitleTextView.applyPadding(titlePadding)

        if (!this::mAutocompleteView.isInitialized) {
            mAutocompleteView = ClearableAutoCompleteTextView(
                context,
                pcAutoComplete.isSuggestionsEnabled,
                (pactComponentStyle.listStyle.valueTextStyle.fontSize?.toInt() ?: 16)
            )
            // Any dismissal, by the user or in code, returns the model to noSuggestionList and
            // reapplies styles.
            mAutocompleteView.setOnDismissListener {
                mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.remove("withSuggestionListAtBottom")
                mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.remove("withSuggestionListAtTop")
                mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.add("noSuggestionList")
                mOnTextChangedListener.suggestionStateTarget().second?.invoke()
            }
            mAutocompleteView.hint = pcAutoComplete.style.placeholder
            mAutocompleteView.threshold = pcAutoComplete.style.threshold
            mAutocompleteView.background = null
            mAutocompleteView.setDropDownBackgroundResource(R.drawable.transparent)
            mAutocompleteView.dropDownWidth = LayoutParams.MATCH_PARENT
            mAutocompleteView.inputType = InputType.TYPE_CLASS_TEXT
            mAutocompleteView.isSingleLine = false
            // The initial text is written before installTextWatcher runs, so it neither clears the
            // model value nor sends a query.
            mAutocompleteView.setText(pcAutoComplete.initialText)
            mAutocompleteAdapter =
                AutocompleteAdapter(context, pcAutoComplete, this, listOf(mItems))
            mAutocompleteView.setAdapter(mAutocompleteAdapter)
            mAutocompleteView.onFocusChangeListener = autoCompleteFocusListener
            contentLayout.addView(mAutocompleteView)
        }

        // Empty text with a hint gets placeholder styling and a normal typeface. Empty text
        // without a hint, or any typed text, gets the value style.
        if (mAutocompleteView.text == null || mAutocompleteView.text.isEmpty()) {
            if (mAutocompleteView.hint == null || mAutocompleteView.hint.isEmpty()) {
                mAutocompleteView.applyTextStyle(textStyle)
            } else {
                applyNormalTextStyle(textPlaceholderStyle)
            }
        } else {
            mAutocompleteView.applyTextStyle(textStyle)
        }
        mAutocompleteView.applyPadding(textPadding)
        installTextWatcher()
        // Reset on every applyStyle call. The position indexes mItems, the list backing the
        // adapter.
        mAutocompleteView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, rowId: Long ->
                selectOption(mItems[position])
            }
    }

    /**
     * Moves the cursor to the end, then shows the keyboard after a 100 ms delay on the lifecycle
     * scope.
     */
    fun focusAndShowDropDown() {
        mAutocompleteView.requestFocus()
        mAutocompleteView.setSelection(mAutocompleteView.text?.length ?: 0)
        mAutocompleteView.performClick()
        lifecycleScope.launch {
            delay(100)
            KeyboardUtils.showKeyboard(this@PCAutocompleteView.context, mAutocompleteView)
        }
    }

    /**
     * The typeface is forced to NORMAL after the style is applied.
     */
    private fun applyNormalTextStyle(textStyle: TextStyle) {
        mAutocompleteView.applyTextStyle(textStyle)
        mAutocompleteView.setTypeface(null, Typeface.NORMAL)
    }

    /**
     * The value is stored first. setLowerText then writes the label with suppressTextChange held,
     * so the watcher does not clear the value that was just set. Next the list is dismissed and
     * the keyboard hidden. A Refreshable parent is then refreshed.
     */
    fun selectOption(acOption: AutocompleteOption) {
        pcAutoComplete.setValue(acOption.optionModel)
        mOnTextChangedListener.onOptionSelected(acOption)
        mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.remove("withSuggestionListAtBottom")
        mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.remove("withSuggestionListAtTop")
        mOnTextChangedListener.suggestionStateTarget().first?.stateSet?.add("noSuggestionList")
        mOnTextChangedListener.suggestionStateTarget().second?.invoke()
        setLowerText(acOption)
        mAutocompleteView.dismissDropDown()
        KeyboardUtils.hideKeyboard(this@PCAutocompleteView, context)
        // Only a Refreshable parent is refreshed; any other parent is ignored.
        when (val parent = pcAutoComplete.parent) {
            is Refreshable ->
                parent.refresh()

            else -> null
        }
    }

    /**
     * The view calls suggestionStateTarget several times per update. Each returned lambda is
     * invoked after the model's stateSet is changed.
     */
    interface OnTextChangedListener {
        /**
         * Called when the user edits the text
         */
        fun onTextEdited()
        /**
         * @return returns a pair with the component model whose suggestion state
         *  is updated and a function that re-applies its styles
         */
        fun suggestionStateTarget(): Pair<ComponentModel<*, *>, () -> Unit>

        /**
         * @return List of Option to show in the drop-down suggestion list
         */

        suspend fun fetchOptions(term: String): ArrayList<AutocompleteOption>

        /**
         * @param acOption  the selected option from the drop-down list
         *
         */
        fun onOptionSelected(acOption: AutocompleteOption)
    }
}
