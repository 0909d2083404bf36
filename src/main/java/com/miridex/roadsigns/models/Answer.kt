/*
 * Realm-stored answer to question qid; answer starts at -1, and the @Ignore showCorrectAns flag is
 * never persisted.
 */
package com.miridex.roadsigns.models

import io.realm.RealmObject
import io.realm.annotations.Ignore

open class Answer : RealmObject {
    var qid: Int = 0
    var answer: Int = -1
    var isCorrect: Boolean = false
    @Ignore
    var showCorrectAns: Boolean = false

    constructor() {/* required no-arg */
    }

    constructor(qId: Int) {
        this.qid = qId
    }
}
