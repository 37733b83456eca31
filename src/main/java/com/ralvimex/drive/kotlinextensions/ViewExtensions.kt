package com.ralvimex.drive.kotlinextensions

import android.view.View
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** The same as view.visible(), for callers that pass the view. */
@JvmName("visibleView")
fun visible(view: View) = view.visible()

/** The same as view.gone(), for callers that pass the view. */
@JvmName("goneView")
fun gone(view: View) = view.gone()

/** Moves the top of a ConstraintLayout child to just below the sibling with the given id. */
fun View.setConstraintTopToBottomOf(@IdRes id: Int) {
    val params = layoutParams as ConstraintLayout.LayoutParams
    params.topToBottom = id
    layoutParams = params
}

/** Makes a ConstraintLayout child as wide as the given share (0..1) of its parent. */
fun View.setConstraintWidthPercent(percent: Float) {
    val params = layoutParams as ConstraintLayout.LayoutParams
    params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    params.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
    params.matchConstraintPercentWidth = percent
    layoutParams = params
}
