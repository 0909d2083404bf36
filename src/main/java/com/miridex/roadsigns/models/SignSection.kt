/*
 * Realm model naming a group of signs; category() follows the inverse link from Category.sections
 * and returns the first owner, or null when none links here.
 */
package com.miridex.roadsigns.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects

open class SignSection : RealmObject() {

  var name : String? = null
  var signs : RealmList<Sign> = RealmList()

  @LinkingObjects("sections")
  private val categories : RealmResults<Category>? = null
  fun category() : Category? {
    return categories?.let { if (it.isEmpty()) null else it.first() }
  }
}
