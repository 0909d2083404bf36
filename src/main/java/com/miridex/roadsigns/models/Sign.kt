/*
 * Realm model for a sign with text and image fields, a default 260 by 260 size and its rules; the
 * companion queries return all signs sorted by id, or one sign by id.
 */
package com.miridex.roadsigns.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class Sign : RealmObject() {

  @PrimaryKey var id: Int = 0
  var name: String? = null
  var image: String? = null
  var info: String? = null
  var parentSign: String? = null

  var hidePole: Boolean = false
  var width: Int = 260
  var height: Int = 260

  var rules: RealmList<Rule> = RealmList()

  @LinkingObjects("signs")
  private val sections : RealmResults<SignSection>? = null
  /**
   * Follows the inverse link from SignSection.signs and returns the first owning section, or null
   * when no section lists this sign.
   */
  open fun section() : SignSection? {
    return sections?.let { if (it.isEmpty()) null else it.first() }
  }

  /**
   * True only when parentSign holds a non-empty string; null and empty both count as not
   * supportive.
   */
  open val isSupportive : Boolean
    get() = parentSign.isNullOrEmpty().not()

  companion object {

    fun loadAll(): List<Sign> {

      return Rlm.db().where(Sign::class.java).sort("id").findAll()
    }

    fun load(id: Int): Sign? {

      return Rlm.db().where(Sign::class.java).equalTo("id", id).findFirst()
    }
  }
}
