package com.selvevio.lib.basic.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The activity that shows the [SmartFragment]s. Each screen states on resume how the activity
 * treats it: a tab's root screen, whether back works, whether back asks first, whether the tab
 * bar hides.
 */
abstract class SmartFragmentListener : AppCompatActivity() {
    var rootView = false
    var enableUp = false
    var upWarning = false
    var hideTabBar = false

    fun setProperties(rootView: Boolean = false, enableUp: Boolean = false, upWarning: Boolean = false,
                      hideTabBar: Boolean = false, reserved: Boolean = false) {
        this.rootView = rootView
        this.enableUp = enableUp
        this.upWarning = upWarning
        this.hideTabBar = hideTabBar
        setPropertyAction()
    }

    abstract fun setPropertyAction()

    abstract fun slidInFragment(fragment: Fragment, fragmentTag: String?)

    abstract fun goBack(fragmentTag: String?)
}

/**
 * Shows [fragment] in [containerId], added to the back stack under [tag] unless the container was
 * empty: back on the first screen leaves the activity.
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, tag: String?, containerId: Int, enter: Int = 0,
                                     exit: Int = 0, popEnter: Int = 0, popExit: Int = 0) {
    val transaction = supportFragmentManager.beginTransaction()
        .setCustomAnimations(enter, exit, popEnter, popExit)
        .replace(containerId, fragment, tag)
    if (supportFragmentManager.findFragmentById(containerId) != null) transaction.addToBackStack(tag)
    transaction.commit()
}
