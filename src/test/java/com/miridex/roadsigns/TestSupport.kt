package com.miridex.roadsigns

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.miridex.roadsigns.exam.QuestionFragment
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.models.Answer
import com.miridex.roadsigns.models.AnswerSheet
import com.miridex.roadsigns.models.save
import com.selvevio.lib.basic.local.LocaleManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    shadowOf(Looper.getMainLooper()).idle()
}

/** MainActivity as the launcher opens it, with [language] already chosen (its data imported). */
fun startMain(language: String? = "en"): MainActivity {
    language?.let { LocaleManager.setLocale(RuntimeEnvironment.getApplication(), it) }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }
}

val MainActivity.screen: Fragment get() = supportFragmentManager.findFragmentById(R.id.contentView)!!

/** The rows of a table as laid out on screen: each row's visible texts joined by " | ". */
fun RecyclerView.rows(): List<String> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { texts(getChildAt(it)).joinToString(" | ") }
}

fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the row of the table whose texts contain [text]. */
fun RecyclerView.tap(text: String) {
    val index = rows().indexOfFirst { it.contains(text) }
    require(index >= 0) { "no row with $text in ${rows()}" }
    getChildAt(index).performClick()
    idle(1000)
}

fun View.table(): RecyclerView = findViewById(R.id.table)

fun ImageView.resId() = shadowOf(drawable).createdFromResId

/** The check mark drawn on each option row of the table, in row order. */
fun RecyclerView.marks() = rows().indices.mapNotNull { getChildAt(it).findViewById<ImageView>(R.id.check)?.resId() }

fun MainActivity.tapView(id: Int) {
    findViewById<View>(id).performClick()
    idle(1000)
}

fun MainActivity.back() {
    onBackPressed()
    idle(1000)
}

/** The table of the exam's question on screen. */
fun MainActivity.question(): RecyclerView =
    screen.childFragmentManager.fragments.first { it is QuestionFragment && it.isResumed }.view!!.table()

/** Saves an attempt at [paperId]: one answer per question, picked as given (-1: unanswered). */
fun sheet(paperId: Int, score: Int, total: Int, time: Long, picks: List<Int> = listOf(-1, -1, -1, -1),
          code: String = "try$paperId-$time") = AnswerSheet().apply {
    tryCode = code
    this.paperId = paperId
    this.score = score
    totalQs = total
    date = Date(time)
    picks.forEachIndexed { qid, picked -> answers.add(Answer(qid).also { it.answer = picked }) }
    save()
}

/** The dialog on screen; [button] (a DialogInterface button) answers it. */
fun answerDialog(button: Int): String {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    dialog.getButton(button).performClick()
    idle(1000)
    return message
}
