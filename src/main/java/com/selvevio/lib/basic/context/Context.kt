package com.selvevio.lib.basic.context

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.widget.Button
import kotlin.math.roundToInt

/**
 * [normal] colour, and [pressed] while touched.
 */
fun colorStateListTouch(normal: Int, pressed: Int) =
    ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressed, normal))

fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

@JvmName("intDpToPx")
fun Int.dpToPx() = dpToPx(this)

/**
 * Styles [buttons] as one segmented control with the one at [selectedIndex] selected. Colours are
 * resource ids; an unselected button takes the selected colours while touched.
 */
fun Context.segmentGroup(buttons: List<Button>, selectedIndex: Int, selectedColor: Int, selectedTextColor: Int,
                         color: Int, textColor: Int, pressedTextColor: Int) {
    buttons.forEachIndexed { index, button ->
        if (index == selectedIndex) {
            button.backgroundTintList = colorStateListTouch(getColor(selectedColor), getColor(selectedColor))
            button.setTextColor(getColor(selectedTextColor))
        } else {
            button.backgroundTintList = colorStateListTouch(getColor(color), getColor(selectedColor))
            button.setTextColor(colorStateListTouch(getColor(textColor), getColor(pressedTextColor)))
        }
    }
}
