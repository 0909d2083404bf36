/*
 * Stores integer settings in Realm as strings keyed by a primary-key name, written through save
 * and read back with a fallback.
 */
package com.miridex.roadsigns.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Settings : RealmObject() {

  @PrimaryKey var key: String? = null
  var value: String? = null

  companion object {

    fun setInt(i: Int, forKey: String) {

      val settings = Settings()
      settings.key = forKey
      settings.value = i.toString()
      settings.save()
    }

    fun getInt (key: String, defaultValue: Int) : Int {

      val settings = Rlm.db()
          .where(Settings::class.java)
          .equalTo("key", key).findFirst()
      // Returns defaultValue when no row matches the key; a stored value that isn't an integer
      // string makes toInt throw.
      return settings?.value?.toInt() ?: defaultValue
    }
  }
}
