/*
 * Realm-stored rule holding a name, info text and a RuleOption list.
 */
package com.miridex.roadsigns.models

import io.realm.RealmList
import io.realm.RealmObject

open class Rule : RealmObject() {
    var name: String? = null
    var info: String? = null
    var options: RealmList<RuleOption> = RealmList()
}
