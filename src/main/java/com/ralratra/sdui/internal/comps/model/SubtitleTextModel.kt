package com.ralratra.sdui.internal.comps.model

/**
 * SummaryCell: the same title and value as SummaryCellButton, shown by the same view.
 */
internal class SubtitleTextModel : SubtitleSecondaryModel()
