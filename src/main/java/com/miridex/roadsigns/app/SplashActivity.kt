/*
 * Forwards straight to MainActivity each time it resumes, then finishes itself so it leaves the
 * back stack.
 */
package com.miridex.roadsigns.app

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.miridex.roadsigns.main.MainActivity

class SplashActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        continueToApp()
    }

    fun continueToApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
