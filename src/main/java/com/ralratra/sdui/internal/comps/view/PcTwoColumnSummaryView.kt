/*
 * Builds a horizontal row of three column containers from a ColumnsComponent and restyles them
 * from a TwoColumnStyle. applyStyle styles the row, rebuilds the left column, sizes the middle one
 * and then rebuilds the right one. Each side column's width is a fraction of the content width,
 * which is the screen content width minus the row's horizontal padding, and the middle column
 * takes what remains. addColumn picks a builder by the column type string. Each builder mutates
 * style objects owned by the ColumnStyle and adds the resulting view; nothing here ever adds
 * children to the middle column, so it acts as a spacer.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.ColumnsComponent
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.model.IconAndTextCtaModel
import com.ralratra.sdui.internal.comps.model.ImageModel
import com.ralratra.sdui.internal.comps.style.ColumnStyle
import com.ralratra.sdui.internal.comps.style.IconTitleComponentStyle
import com.ralratra.sdui.internal.comps.style.ImageStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.comps.style.TwoColumnStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.ext.applyLayoutStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyShadowStyle
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ext.toStrokeStyle
import com.ralratra.sdui.internal.util.AppUtils

internal class PcTwoColumnSummaryView(context: Context, pcTwoColumnsSummaryCell: ColumnsComponent) : LinearLayout(context), StyledLifecycleView<TwoColumnStyle> {

    /**
     * Supplies the per-column content (title, subtitle, image, icon settings), while the
     * TwoColumnStyle passed to applyStyle supplies layout.
     */
    val summaryCell: ColumnsComponent = pcTwoColumnsSummaryCell
    /**
     * Backs the lifecycle getter below, with this view as the owner.
     */
    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    /**
     * The three columns are created once and added in init; that add order fixes their left,
     * middle, right placement in the row.
     */
    var leftColumn: LinearLayout = LinearLayout(context)
    var middleColumn: LinearLayout = LinearLayout(context)
    var rightColumn: LinearLayout = LinearLayout(context)

    init {
        // Lets children draw outside the row's bounds instead of being clipped.
        clipChildren = false
        orientation = HORIZONTAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        addView(leftColumn)
        addView(middleColumn)
        addView(rightColumn)
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Each side step starts with removeAllViews, so a repeated applyStyle rebuilds the columns
     * instead of stacking duplicate children.
     */
    override fun applyStyle(pactComponentStyle: TwoColumnStyle) {
        applyLayoutStyle(pactComponentStyle.frameStyle)
        applyPadding(pactComponentStyle.paddingStyle)
        applyShadowStyle(pactComponentStyle.cornerStyle)
        applyLeftColumn(pactComponentStyle)
        applyMiddleColumnWidth(pactComponentStyle)
        applyRightColumn(pactComponentStyle)
    }

    // The middle column takes the share of the content width left over by the side columns.
    fun applyMiddleColumnWidth(style: TwoColumnStyle) {
        // A null or non-numeric fraction counts as 0. Example: left "0.3", right "0.25" and a
        // content width of 360 give 0.45 × 360 = 162.
        val leftColumnWidth = style.leftColumnWidth?.toFloatOrNull() ?: 0F
        val rightColumnWidth = style.rightColumnWidth?.toFloatOrNull() ?: 0F
        val widthPercent = 1 - leftColumnWidth - rightColumnWidth
        // When the side fractions add up to 1 or more, the middle column's width is left as it
        // was.
        if (widthPercent > 0) {
            val contentSize = getContentWidth(style)
            // toInt truncates toward zero, and the width is handed over as a string because
            // LayoutStyle.width is set from text.
            val width = ((contentSize * widthPercent).toInt()).toString()
            val frameStyle = LayoutStyle()
            frameStyle.width = width
            middleColumn.applyLayoutStyle(frameStyle)
        }
    }

    fun applyLeftColumn(style: TwoColumnStyle) {
        leftColumn.removeAllViews()
        var columnWidth = style.leftColumnWidth?.toFloatOrNull() ?: 0F
        // Only fractions above 1 are clamped, so one side column can take at most the whole
        // content width.
        columnWidth = if (columnWidth > 1) 1F else columnWidth
        val contentSize = getContentWidth(style)
        val width = ((contentSize * columnWidth).toInt()).toString()
        val columnStyle = style.leftColumn
        // This is the ColumnStyle's own frame object, so the written width stays on the shared
        // style after this call.
        val frameStyle = columnStyle.columnFrameStyle
        frameStyle.width = width
        leftColumn.applyLayoutStyle(frameStyle)
        val layoutParams = leftColumn.layoutParams as LayoutParams
        // The layout gravity centres the column vertically in the row. The cast relies on the
        // column having been added to this LinearLayout in init.
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        leftColumn.applyPadding(columnStyle.columnSpacing)
        leftColumn.applyShadowStyle(columnStyle.columnExtendedFrameStyle)
        // true selects left alignment and leftColumn as the target in the builders.
        addColumn(style.leftColumn, summaryCell.leftColumn, true)
    }

    fun applyRightColumn(style: TwoColumnStyle) {
        rightColumn.removeAllViews()
        var columnWidth = style.rightColumnWidth?.toFloatOrNull() ?: 0F
        columnWidth = if (columnWidth > 1) 1F else columnWidth
        val contentSize = getContentWidth(style)
        val width = ((contentSize * columnWidth).toInt()).toString()
        val columnStyle = style.rightColumn
        val frameStyle = columnStyle.columnFrameStyle
        frameStyle.width = width
        rightColumn.applyLayoutStyle(frameStyle)
        val layoutParams = rightColumn.layoutParams as LayoutParams
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        rightColumn.applyPadding(columnStyle.columnSpacing)
        rightColumn.applyShadowStyle(columnStyle.columnExtendedFrameStyle)
        addColumn(style.rightColumn, summaryCell.rightColumn, false)
    }

    /**
     * A type string matching no branch adds nothing, like NONE, leaving the just-cleared column
     * empty. ICON and ICON_AND_TEXT share one builder.
     */
    fun addColumn(columnStyle: ColumnStyle, columnSettings: ColumnsComponent.ColumnSettings?, isLeftColumn: Boolean) {
        when (columnStyle.columnType) {
            ColumnsComponent.ColumnType.NONE.value -> return
            ColumnsComponent.ColumnType.DOUBLE_TEXT.value -> addDoubleTextColumn(columnStyle, columnSettings, isLeftColumn)
            ColumnsComponent.ColumnType.SINGLE_TEXT.value -> addSingleTextColumn(columnStyle, columnSettings, isLeftColumn)
            ColumnsComponent.ColumnType.IMAGE.value -> addImageColumn(columnStyle, columnSettings, isLeftColumn)
            ColumnsComponent.ColumnType.ICON.value, ColumnsComponent.ColumnType.ICON_AND_TEXT.value ->
                addIconColumn(columnStyle, columnSettings, isLeftColumn)
        }
    }

    fun addSingleTextColumn(columnStyle: ColumnStyle, columnSettings: ColumnsComponent.ColumnSettings?, isLeftColumn: Boolean) {
        // Missing settings leave the column empty, because the caller already removed its old
        // views.
        if (columnSettings == null) {
            return
        }
        // Text mirrors across the row: left-column text aligns left and right-column text aligns
        // right.
        val alignment = (if (isLeftColumn) StyledLifecycleView.Alignment.LEFT else StyledLifecycleView.Alignment.RIGHT).value
        val header = HeaderModel()
        val style = TextComponentStyle()
        // The title text style is changed in place, so the alignment and the font padding flag
        // remain on the ColumnStyle.
        val textStyle = columnStyle.titleTextStyle
        textStyle.textAlign = alignment
        textStyle.includeFontPadding = false
        style.textStyle = textStyle
        style.layoutStyle = columnStyle.titleFrameStyle
        style.padding = columnStyle.titleSpacing
        style.borderStyle = columnStyle.titleExtendedFrameStyle.toStrokeStyle()
        style.text = columnSettings.title
        header.style = style
        val gravity: Int
        val column: LinearLayout
        if (isLeftColumn) {
            column = leftColumn
            gravity = Gravity.START
        } else {
            column = rightColumn
            gravity = Gravity.END
        }
        // START or END packs the column's children against the row's outer edge on that side.
        column.gravity = gravity
        column.addView(header.createView(context))
    }

    fun addDoubleTextColumn(columnStyle: ColumnStyle, columnSettings: ColumnsComponent.ColumnSettings?, isLeftColumn: Boolean) {
        if (columnSettings == null) {
            return
        }
        val alignment = (if (isLeftColumn) StyledLifecycleView.Alignment.LEFT else StyledLifecycleView.Alignment.RIGHT).value
        val titleStyle = TextComponentStyle()
        val titleTextStyle = columnStyle.titleTextStyle
        titleTextStyle.textAlign = alignment
        titleTextStyle.includeFontPadding = false
        titleStyle.textStyle = titleTextStyle
        titleStyle.layoutStyle = columnStyle.titleFrameStyle
        titleStyle.padding = columnStyle.titleSpacing
        titleStyle.borderStyle = columnStyle.titleExtendedFrameStyle.toStrokeStyle()
        // createText writes the title into titleStyle before building the view.
        val title = createText(columnSettings.title, titleStyle)

        val subtitleStyle = TextComponentStyle()
        val subtitleTextStyle = columnStyle.subtitleTextStyle
        subtitleTextStyle.textAlign = alignment
        subtitleTextStyle.includeFontPadding = false
        subtitleStyle.textStyle = subtitleTextStyle
        subtitleStyle.layoutStyle = columnStyle.subtitleFrameStyle
        subtitleStyle.padding = columnStyle.subtitleSpacing
        subtitleStyle.borderStyle = columnStyle.subtitleExtendedFrameStyle.toStrokeStyle()
        val subtitle = createText(columnSettings.subtitle, subtitleStyle)

        val gravity: Int
        val column: LinearLayout
        if (isLeftColumn) {
            column = leftColumn
            gravity = Gravity.START
        } else {
            column = rightColumn
            gravity = Gravity.END
        }
        column.gravity = gravity
        // Vertical orientation stacks the subtitle under the title; the single-text builder leaves
        // the orientation unchanged.
        column.orientation = VERTICAL
        column.addView(title)
        column.addView(subtitle)
    }

    fun addImageColumn(columnStyle: ColumnStyle, columnSettings: ColumnsComponent.ColumnSettings?, isLeftColumn: Boolean) {
        if (columnSettings == null) {
            return
        }
        val image = ImageModel()
        val imageStyle = ImageStyle()
        // This is the same columnFrameStyle object the column was already sized from. Overwriting
        // its width with WRAP_CONTENT makes the image wrap its content, while the column keeps the
        // fractional width applied earlier.
        val sizeStyle = columnStyle.columnFrameStyle
        sizeStyle.width = ViewGroup.LayoutParams.WRAP_CONTENT.toString()
        imageStyle.size = sizeStyle
        imageStyle.border = columnStyle.columnExtendedFrameStyle
        // Values from the settings replace the style's defaults only when present; a non-numeric
        // height falls back to the default.
        imageStyle.imageUrl = columnSettings.imageUrl ?: imageStyle.imageUrl
        imageStyle.height = columnSettings.height?.toIntOrNull() ?: imageStyle.height
        image.style = imageStyle
        val gravity: Int
        val column: LinearLayout
        if (isLeftColumn) {
            column = leftColumn
            gravity = Gravity.START
        } else {
            column = rightColumn
            gravity = Gravity.END
        }
        column.gravity = gravity
        // The !! throws if the context does not resolve to a FragmentActivity, which image view
        // creation requires.
        column.addView(image.createView(context.asFragmentActivity()!!))
    }

    fun addIconColumn(columnStyle: ColumnStyle, columnSettings: ColumnsComponent.ColumnSettings?, isLeftColumn: Boolean) {
        if (columnSettings == null) {
            return
        }
        val alignment = (if (isLeftColumn) StyledLifecycleView.Alignment.LEFT else StyledLifecycleView.Alignment.RIGHT).value
        val iconAndTextCta = IconAndTextCtaModel()
        val iconStyle = IconTitleComponentStyle()
        // The alignment is written into the shared columnFrameStyle, so it persists on the style
        // object.
        val layoutStyle = columnStyle.columnFrameStyle
        layoutStyle.alignment = alignment
        iconStyle.layoutStyle = layoutStyle
        iconStyle.padding = columnStyle.titleSpacing
        iconStyle.frameStyle = columnStyle.titleExtendedFrameStyle
        val textStyle = columnStyle.titleTextStyle
        textStyle.textAlign = alignment
        iconStyle.titleTextStyle = textStyle
        iconStyle.iconColor = columnSettings.iconColor
        iconStyle.iconHeight = columnSettings.iconHeight?.toIntOrNull()
        iconStyle.orientation = columnSettings.orientation
        iconStyle.distanceBetweenIconAndText = columnSettings.distanceBetweenIconAndText?.toIntOrNull()
        iconStyle.iconUrl = columnSettings.iconUrl
        iconStyle.title = columnSettings.title
        iconAndTextCta.style = iconStyle
        // The index is 1 for the left column and 2 for the right one.
        iconAndTextCta.index = if (isLeftColumn) 1 else 2
        // Unlike the other builders, this one leaves column gravity unchanged and relies on the
        // alignment carried in the style.
        val column: LinearLayout = if (isLeftColumn) leftColumn else rightColumn
        column.addView(iconAndTextCta.createView(context))
    }

    fun getContentWidth(style: TwoColumnStyle): Int {
        // The first value of the returned pair is used as the width. Example: 360 with left and
        // right padding of 16 each gives 360 − 16 − 16 = 328.
        val contentSize = AppUtils.helpers.getContentSizeDp(context.asFragmentActivity()!!).first.toInt()
        // A missing padding on either side counts as 0.
        val paddingLeft = style.paddingStyle.paddingLeft?.toInt() ?: 0
        val paddingRight = style.paddingStyle.paddingRight?.toInt() ?: 0
        return contentSize - paddingLeft - paddingRight
    }

    /**
     * The text is written into the passed style object itself, so the caller's TextComponentStyle
     * carries the text afterwards.
     */
    fun createText(text: String?, textStyle: TextComponentStyle): PcHeaderView {
        val textModel = HeaderModel()
        textModel.style = textStyle
        textModel.style.text = text
        return textModel.createView(context)
    }
}
