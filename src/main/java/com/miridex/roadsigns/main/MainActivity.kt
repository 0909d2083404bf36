/*
 * Hosts the app's single content area and its five-button tab bar, and swaps fragments into
 * R.id.contentView when a tab is tapped or when a child screen asks through the
 * SmartFragmentListener overrides. On creation it sets the shared context, initialises Rlm and
 * refreshes bundled data before calling super.onCreate. It then picks a date locale, starts ads
 * and shows either the language picker or the first tab. The currentTab index and the buttons list
 * stay in step, and back handling uses that index to fall back to tab 0.
 */
package com.miridex.roadsigns.main

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.selvevio.lib.admob.Admob
import com.selvevio.lib.admob.AdmobParams
import com.selvevio.lib.basic.activity.setMarginBottom
import com.selvevio.lib.basic.alert.Alert
import com.selvevio.lib.basic.context.colorStateListTouch
import com.selvevio.lib.basic.context.dpToPx
import com.selvevio.lib.basic.date.DateHelper
import com.selvevio.lib.basic.fragment.replaceFragment
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.fragment.SmartFragmentListener
import com.selvevio.lib.basic.local.LocaleManager
import com.selvevio.lib.basic.system.AppContext
import com.selvevio.lib.basic.thread.MainThread
import com.miridex.roadsigns.R
import com.miridex.roadsigns.category.CategoryFragment
import com.miridex.roadsigns.data.SignsProcessor
import com.miridex.roadsigns.exam.PapersFragment
import com.miridex.roadsigns.grid.SignGridFragment
import com.miridex.roadsigns.info.InformationFragment
import com.miridex.roadsigns.language.LanguageFragment
import com.miridex.roadsigns.models.Rlm
import com.miridex.roadsigns.models.Settings
import com.miridex.roadsigns.settings.SettingsFragment
import java.util.Locale

class MainActivity : SmartFragmentListener() {

    /**
     * Tab buttons in tab-index order; setSelectedTabButton relies on position i matching the
     * currentTab value that the tap handlers set.
     */
    private val buttons = ArrayList<ImageView>()
    /**
     * A value of -1 means no tab is selected, as while the language picker is showing, so the
     * first tap on any tab passes its != check.
     */
    private var currentTab = -1

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the persisted locale before any resources load, so strings
        // come out in the chosen language.
        super.attachBaseContext(LocaleManager.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        // Must be set before checkForDBUpdate, which reaches the package manager through
        // AppContext.context.
        AppContext.context = applicationContext
        Rlm.initialize()
        // Runs synchronously before the layout is set, so a data rebuild delays the first display.
        checkForDBUpdate()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Stored in a static field, so the most recently created MainActivity receives the
        // listener calls.
        SmartFragment.listener = this

        // Sinhala gets Sri Lankan date formatting; every other language uses US formatting.
        if (LocaleManager.isSinhala()) {
            DateHelper.shared.locale = Locale("si", "LK")
        } else {
            DateHelper.shared.locale = Locale.US
        }

        //------- Google ADMOB ---------------
        val admob = Admob(this,
                AdmobParams("YOUR_PUBLISHER_ID",
                        "YOUR_ADMOB_APP_ID",
                        "YOUR_AD_UNIT_ID_1",
                        "YOUR_AD_UNIT_ID_2"),
                "http://privacy.example/privacy/privacy_policy.html?id=sampleapp")
        admob.checkVersion()

        buttons.addAll(listOf<ImageView>(findViewById(R.id.btnTabSign),
                findViewById(R.id.btnTabPaper),
                findViewById(R.id.btnTabInfo),
                findViewById(R.id.btnTabGrid),
                findViewById(R.id.btnTabSettings)))
        // A null persisted locale marks a first launch: the language picker is shown, no button is
        // highlighted and currentTab stays -1.
        if (LocaleManager.getPersistedData(this) == null) {
            replaceFragment(LanguageFragment(), null, R.id.contentView)
        } else {
            replaceFragment(CategoryFragment(), null, R.id.contentView)
            currentTab = 0
            setSelectedTabButton(0)
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a banner is requested each time the activity returns to the
        // foreground; load errors are only printed.
        Admob.shared.showBannerAd(findViewById<LinearLayout>(R.id.adBar)) { _, errorMsg ->
            println(errorMsg)
        }
    }

    /**
     * Reprocesses bundled data only when the manifest's integer meta-data is higher than the value
     * stored in Settings. For example, saved 3 and manifest 4 trigger processAllData, and then 4
     * is stored so the next launch skips the work.
     */
    fun checkForDBUpdate() {
        val DB_VERSION = "com.miridex.roadsigns.DB_VERSION"
        var app: ApplicationInfo? = null
        var dbVersion = 0
        try {
            app = AppContext.context.packageManager.
                    getApplicationInfo(AppContext.context.packageName, PackageManager.GET_META_DATA)
            // A missing key reads as 0, which never exceeds the default saved value of 0, so no
            // update runs.
            dbVersion = app!!.metaData.getInt(DB_VERSION)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val savedV = Settings.getInt(DB_VERSION, 0)
        if (savedV < dbVersion) {
            if (SignsProcessor.processAllData(AppContext.context)) {
                // The version is saved only when processing reports success, so a failed run is
                // tried again on the next launch.
                Settings.setInt(dbVersion, DB_VERSION)
                println("DB Updated")
            }
        }
    }

    //---------- Tab bar click events --------------------------------------------------------
    fun signTapped(v: View) {
        // Tapping the tab that is already selected does nothing, so no duplicate fragment is
        // stacked.
        if (currentTab != 0) {
            currentTab = 0
            setSelectedTabButton(0)
            // Tab 0 uses the default transition, while every other tab fades.
            replaceFragment(CategoryFragment(), "LIST_ROOT", R.id.contentView)
        }
    }

    fun paperTapped(v: View) {
        if (currentTab != 1) {
            currentTab = 1
            setSelectedTabButton(1)
            replaceFragment(PapersFragment(),
                    "PAPER_ROOT",
                    R.id.contentView,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out)
        }
    }

    fun infoTapped(v: View) {
        if (currentTab != 2) {
            currentTab = 2
            setSelectedTabButton(2)
            replaceFragment(InformationFragment(),
                    "INFO_ROOT",
                    R.id.contentView,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out)
        }
    }

    fun gridTapped(v: View) {
        if (currentTab != 3) {
            currentTab = 3
            setSelectedTabButton(3)
            replaceFragment(SignGridFragment(),
                    "GRID_ROOT",
                    R.id.contentView,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out)
        }
    }

    fun settingsTapped(v: View) {
        if (currentTab != 4) {
            currentTab = 4
            setSelectedTabButton(4)
            replaceFragment(SettingsFragment(),
                    "SETTINGS_ROOT",
                    R.id.contentView,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out,
                    android.R.animator.fade_in,
                    android.R.animator.fade_out)
        }
    }

    /**
     * Tints the button at index with buttonColor and all the others gray.
     */
    private fun setSelectedTabButton(index: Int) {
        for (i in buttons.indices) {
            val imageView = buttons[i]
            val color: Int
            if (i == index) {
                color = getColor(R.color.buttonColor)
            } else {
                color = getColor(R.color.gray)
            }
            imageView.imageTintList = colorStateListTouch(color, color)
        }
    }

    /**
     * Shows or hides the tab bar after a 400 ms delay on the main thread, according to hideTabBar.
     * When showing, the 56 dp bottom margin is applied together with the bar after the delay. When
     * hiding, the margin drops to 0 at once, and the bar disappears later.
     */
    override fun setPropertyAction() {
        val frameLayout = findViewById<FrameLayout>(R.id.contentView)
        if (!hideTabBar) {
            MainThread.perform(400, {
                val tabbar = findViewById<LinearLayout>(R.id.tabbar)
                tabbar.visibility = View.VISIBLE
                frameLayout.setMarginBottom(dpToPx(56))
            })
        } else {
            MainThread.perform(400, {
                val tabbar = findViewById<LinearLayout>(R.id.tabbar)
                tabbar.visibility = View.GONE
            })
            frameLayout.setMarginBottom(dpToPx(0))
        }
    }

    /**
     * Pushes a child screen that slides in from the right, with the reverse slides used when it is
     * popped.
     */
    override fun slidInFragment(fragment: Fragment, fragmentTag: String?) {
        replaceFragment(fragment,
                fragmentTag,
                R.id.contentView,
                R.anim.slidein_from_right,
                R.anim.slideout_to_left,
                R.anim.slidein_from_left,
                R.anim.slideout_to_right
        )
    }

    override fun goBack(fragmentTag: String?) {
        // Flag 0 pops every entry above the named one and leaves that entry on the stack; a null
        // tag pops only the top entry.
        supportFragmentManager.popBackStack(fragmentTag, 0)
    }

    override fun onBackPressed() {
        // When enableUp is false, back does nothing, not even leaving the app.
        if (enableUp) {
            if (upWarning) {
                Alert.show(this,
                        getString(R.string.wanna_leave_page),
                        getString(R.string.warning),
                        getString(R.string.yes),
                        getString(R.string.no)) {
                    if (it == 0) {
                        goUp()
                    }
                }
            } else {
                goUp()
            }
        }
    }

    /**
     * On a non-root screen, this pops one back-stack entry if any exist, and otherwise falls
     * through to the default back handling. On a root screen, it switches to the signs tab unless
     * that tab is already current, so back on tab 0's root does nothing.
     */
    private fun goUp() {
        if (!rootView) {
            val fm = supportFragmentManager
            if (fm.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
                return
            }
        }
        if (!rootView) {
            super.onBackPressed()
        } else if (currentTab > 0) {
            // signTapped ignores its argument; passing the first button only satisfies the
            // signature.
            signTapped(buttons.first())
        }

    }
}
