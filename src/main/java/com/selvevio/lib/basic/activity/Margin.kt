/*
 * Sets a view's margins in pixels and then requests a layout so they apply. The cast throws unless
 * the view's layout params carry margins.
 */
package com.selvevio.lib.basic.activity

import android.view.View
import android.view.ViewGroup

fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
    requestLayout()
}

/**
 * This is renamed because the extension compiles to the same JVM signature as this function.
 */
@JvmName("setViewMargin")
fun setMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setMargin(left, top, right, bottom)

fun View.setMarginBottom(bottom: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottom
    requestLayout()
}
