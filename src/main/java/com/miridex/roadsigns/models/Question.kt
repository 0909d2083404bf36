/*
 * Realm-stored question with text, an optional image and its height, four option strings and an
 * answer Int defaulting to -1; answerObj is @Ignore and never persisted.
 */
package com.miridex.roadsigns.models

import io.realm.RealmObject
import io.realm.annotations.Ignore

open class Question : RealmObject() {
    var qid: Int = 0
    var question: String = ""
    var image: String? = null
    var imageHeight: Int = 180
    var option0: String = ""
    var option1: String = ""
    var option2: String = ""
    var option3: String = ""
    var answer: Int = -1

    @Ignore
    var answerObj: Answer? = null
}
