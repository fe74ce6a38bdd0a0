/*
 * Shows the soft keyboard for an EditText: showSoftKeyboard hands off to forceShowSoftInput, which
 * focuses the field and then asks the InputMethodManager from the application context to toggle
 * soft input.
 */
package com.braranor.cocovoice.activity.social.groupnearby

import android.content.Context
import android.content.res.Configuration
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.braranor.baba.BabaApplication
import com.braranor.cocovoice.activity.base.CocoBaseActivity

fun showSoftKeyboard(f: CocoBaseActivity, text: EditText?) {
    forceShowSoftInput(f, text)
}


// Toggles the soft keyboard only while the hardware keyboard is hidden.
private fun forceShowSoftInput(f: CocoBaseActivity, text: EditText?) {
    // The field gets focus even when the toggle is skipped, and a null field throws here.
    text!!.requestFocus()
    val context = BabaApplication.getAppContext()
    val resources = context.resources
    if (resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        val service = BabaApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.toggleSoftInput(0, 0)
    }
}
