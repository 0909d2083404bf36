/*
 * Realm-persisted record holding three optional strings: info, image and cell.
 */
package com.miridex.roadsigns.models

import io.realm.RealmObject

open class RuleOption : RealmObject() {

  var info: String? = null
  var image: String? = null
  var cell: String? = null
}
