/*
 * Checks the launch path: the splash activity starts MainActivity and finishes. MainActivity,
 * built from that intent, then shows the language chooser in its content view with no tab icon
 * tinted.
 */
package com.miridex.roadsigns

import android.os.Looper
import android.widget.ImageView
import com.miridex.roadsigns.app.SplashActivity
import com.miridex.roadsigns.language.LanguageFragment
import com.miridex.roadsigns.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensMainActivityOnTheLanguageChooser() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Running the main looper lets the pending fragment transaction take effect before the
        // content view is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.contentView) is LanguageFragment)
        assertNull(main.findViewById<ImageView>(R.id.btnTabSign).imageTintList)
        // Writes a line to the console; nothing asserts on it.
        println("Started: " + main.javaClass.simpleName + " showing the language chooser")
    }
}
