package com.selvevio.lib.basic.color

import com.selvevio.lib.basic.system.AppContext

/**
 * Colour ints of colour resources: Color[R.color.green] or Color.get(R.color.green).
 */
object Color {
    operator fun get(colorRes: Int) = AppContext.context.getColor(colorRes)
}
