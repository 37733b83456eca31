package com.ralvimex.drive.kotlinextensions

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import kotlin.math.roundToInt

/** Shows a toast; a call from a background thread is handed to the main thread. */
fun Context.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, message, duration).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(this, message, duration).show() }
    }
}

fun showToast(context: Context, message: String) = context.showToast(message)

/** dp to pixels for this context's screen density. */
fun Context.toPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

/** Hides the soft keyboard from the focused view (or the window) of this activity. */
fun Activity.hideKeyboard() {
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()
