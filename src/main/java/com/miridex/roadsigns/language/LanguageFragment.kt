/*
 * Lets the user pick English or the "si" language, marks the current choice with a check, and
 * relaunches the app when the choice changes. Each button's click reads the persisted language
 * from LocaleManager. A new choice shows the progress bar, stores the locale, clears the base data
 * and starts MainActivity again. Choosing the language already stored just goes back.
 * setSelectedValue runs on resume and after each switch, so the check marks follow the persisted
 * value.
 */
package com.miridex.roadsigns.language

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.colorStateListTouch
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.local.LocaleManager
import com.selvevio.lib.basic.system.AppContext
import com.selvevio.lib.basic.thread.MainThread
import com.miridex.roadsigns.R
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.models.Rlm

class LanguageFragment : SmartFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_language, container, false)

        // Each button gets a tint list built from its own color and gray.
        v.findViewById<Button>(R.id.btnEn).backgroundTintList = colorStateListTouch(Color[R.color.green], Color[R.color.gray])
        v.findViewById<Button>(R.id.btnSi).backgroundTintList = colorStateListTouch(Color[R.color.blue], Color[R.color.gray])

        // Kept hidden until a language switch starts; it then stays visible while the relaunch is
        // pending.
        v.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        v.findViewById<Button>(R.id.btnEn).setOnClickListener {
            val lang = LocaleManager.getPersistedData(activity !!)
            // Only a real change relaunches, e.g. tapping English while "si" is stored; tapping
            // English while "en" is stored only leaves the screen.
            if ( lang != "en") {
                v.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                LocaleManager.setLocale(AppContext.context, "en")
                restartAfterLocaleChange()
                setSelectedValue()
            } else {
                listener.goBack(null)
            }
        }

        v.findViewById<Button>(R.id.btnSi).setOnClickListener {
            val lang = LocaleManager.getPersistedData(activity !!)
            if ( lang != "si") {
                v.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                LocaleManager.setLocale(AppContext.context, "si")
                restartAfterLocaleChange()
                setSelectedValue()
            } else {
                listener.goBack(null)
            }
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(false, true, false, true, false)
        setSelectedValue()
    }

    /**
     * Shows the check for "en" or for "si", hides both for any other stored value, and changes
     * nothing when no language is persisted.
     */
    fun setSelectedValue() {

        when (LocaleManager.getPersistedData(activity !!) ?: return) {
            "en" -> {
                view?.findViewById<ImageView>(R.id.checkEn)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.checkSi)?.visibility = View.GONE
            }
            "si" -> {
                view?.findViewById<ImageView>(R.id.checkEn)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.checkSi)?.visibility = View.VISIBLE
            }
            else -> {
                view?.findViewById<ImageView>(R.id.checkEn)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.checkSi)?.visibility = View.GONE
            }
        }
    }

    private fun restartAfterLocaleChange() {
        // The base data goes only when the language changes, so the restart imports the new one.
        Rlm.deleteBaseData()
        // The relaunch is deferred by 200 through MainThread.perform, and MainActivity is started
        // with FLAG_ACTIVITY_NEW_TASK.
        MainThread.perform(200) {
            val mStartActivity = Intent(AppContext.context, MainActivity::class.java)
            mStartActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mStartActivity)
        }
    }
}
