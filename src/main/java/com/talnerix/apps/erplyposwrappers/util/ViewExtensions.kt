/*
 * View helpers: one selects a spinner entry by value, and the other adds an input filter that
 * keeps an edit field shaped like a dotted IPv4 address.
 */
package com.talnerix.apps.erplyposwrappers.util

import android.text.InputFilter
import android.widget.Spinner

import com.google.android.material.textfield.TextInputEditText

fun Spinner.setSpinnerPosition(itemToSelect: Any){
    for (i in 0 until this.adapter.count) {
        // Items are compared with equals; the first match wins, and with no match the selection
        // stays unchanged.
        if (this.getItemAtPosition(i) == itemToSelect) {
            this.setSelection(i)
            break
        }
    }
}

fun TextInputEditText.applyIPFilter(){
    this.apply {
        filters = filters.toMutableList().apply {
            add(InputFilter { source, start, end, dest, dstart, dend ->
                if (end > start) {
                    val currentText = dest.toString()
                    val resultingText =
                        currentText.substring(0, dstart) + source.subSequence(
                            start,
                            end
                        ) + currentText.substring(dend)
                    // The whole edited text must be up to four dot-separated groups of one to
                    // three digits. For example, "192.168.0." passes but "1924" does not, and
                    // returning "" rejects the insertion.
                    if (!resultingText.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}?)?)?)?)?)?)?".toRegex())) {
                        ""
                    } else {
                        null // Allow the input
                    }
                } else {
                    null // Allow the input when deleting
                }
            })
        }.toTypedArray()
    }
}
