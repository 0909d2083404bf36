@file:JvmName("RlmKt")

package com.miridex.roadsigns.models

import io.realm.ImportFlag
import io.realm.RealmObject

/**
 * Inserts this object or replaces it by primary key in one transaction.
 */
fun RealmObject.save() {
    Rlm.db().executeTransaction {
        Rlm.db().copyToRealmOrUpdate(this, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }
}
