/*
 * Maps animation progress to an exponentially damped cosine that settles toward 1.
 */
package com.selvevio.lib.basic.animations

import android.view.animation.Interpolator

/**
 * Custom Bounce Animator
 */
class BounceAnimator(val amplitude: Double, val frequency: Double) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        // At input 0 both factors equal 1, so the output starts at 0.
        return (-1 * Math.pow(Math.E, -input / amplitude) *
                Math.cos(frequency * input) + 1).toFloat()
    }
}
