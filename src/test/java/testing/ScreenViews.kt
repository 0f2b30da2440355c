package testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The first text view (or button) under this view whose text is [text] ([exact]) or holds it. */
fun View.textView(text: String, exact: Boolean = false): TextView? = when {
    this is TextView && this !is EditText && (if (exact) this.text.toString() == text else this.text.contains(text)) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text, exact) }
    else -> null
}

fun Activity.textView(text: String, exact: Boolean = false): TextView? = window.decorView.textView(text, exact)

fun Activity.editText(): EditText? = window.decorView.let { root ->
    generateSequence(listOf(root)) { views -> views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
        .flatten().filterIsInstance<EditText>().firstOrNull()
}

/** Lays the list out on a phone-sized screen, so that its rows are made. */
fun RecyclerView.laidOut(): RecyclerView = apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** Waits for the view with [text] on [activity] and taps it. */
fun AppTestRule.tap(activity: Activity, text: String, exact: Boolean = false) = waitFor { activity.textView(text, exact) }.performClick()
