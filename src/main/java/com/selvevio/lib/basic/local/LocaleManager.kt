package com.selvevio.lib.basic.local

import android.content.Context
import android.content.res.Configuration
import com.selvevio.lib.basic.system.AppContext
import java.util.Locale

/**
 * Keeps the language the user chose and applies it to the contexts of the activities.
 */
object LocaleManager {
    private const val LANGUAGE = "language"

    private fun preferences(context: Context) = context.getSharedPreferences("locale", Context.MODE_PRIVATE)

    /**
     * Returns [context] wrapped in the persisted language, or [context] itself before one is chosen.
     */
    fun onAttach(context: Context): Context {
        val language = getPersistedData(context) ?: return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }

    fun getPersistedData(context: Context): String? = preferences(context).getString(LANGUAGE, null)

    fun setLocale(context: Context, language: String) {
        preferences(context).edit().putString(LANGUAGE, language).apply()
    }

    fun isSinhala() = getPersistedData(AppContext.context) == "si"
}
