/*
 * Shows a custom-layout toast whose accent and card colors follow a type string. The layout is
 * inflated on the calling thread, then a runnable fills the text, picks the colors and shows the
 * toast on the main thread, either through the Activity or a main-looper Handler. The runnable
 * holds the context only weakly, so nothing is shown if the context has been collected by the time
 * it runs.
 */
package com.talnerix.apps.erplyposwrappers.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.talnerix.apps.erplyposwrappers.R

import java.lang.ref.WeakReference

object UiUtil {

    /**
     * time goes straight to Toast.duration, so callers pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG; typeToast must be "success", "info", "error" or "warning" to recolor the
     * layout.
     */
    fun showToast(typeToast: String, context: Context, msg: String?, time: Int) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the layout's root becomes the toast's own view.
        val view = inflater.inflate(R.layout.toast, null)

        val weakContext = WeakReference(context)

        val toastRunnable = Runnable {
            // Double-check if the context still exists before using it
            weakContext.get()?.let { activityContext ->
                view.findViewById<TextView>(R.id.toast_text)!!.text = msg

                val toast = Toast(activityContext)
                toast.duration = time
                // Anchored to the bottom edge with a 10-pixel horizontal offset.
                toast.setGravity(Gravity.BOTTOM, 10, 0)
                toast.view = view

                // Each known type sets the accent border and the card background from its own pair
                // of color resources; any other string leaves the layout's default colors.
                when (typeToast) {
                    "success" -> {
                        view.findViewById<FrameLayout>(R.id.button_accent_border)!!.setBackgroundColor(
                            ContextCompat.getColor(activityContext, R.color.sideSuccess)
                        )
                        view.findViewById<CardView>(R.id.button_card_parent)!!
                            .setCardBackgroundColor(
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.bgSuccess
                                )
                            )
                    }

                    "info" -> {
                        view.findViewById<FrameLayout>(R.id.button_accent_border)!!.setBackgroundColor(
                            ContextCompat.getColor(activityContext, R.color.sideInfo)
                        )
                        view.findViewById<CardView>(R.id.button_card_parent)!!
                            .setCardBackgroundColor(
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.bgInfo
                                )
                            )
                    }

                    "error" -> {
                        view.findViewById<FrameLayout>(R.id.button_accent_border)!!.setBackgroundColor(
                            ContextCompat.getColor(activityContext, R.color.sideError)
                        )
                        view.findViewById<CardView>(R.id.button_card_parent)!!
                            .setCardBackgroundColor(
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.bgError
                                )
                            )
                    }

                    "warning" -> {
                        view.findViewById<FrameLayout>(R.id.button_accent_border)!!.setBackgroundColor(
                            ContextCompat.getColor(activityContext, R.color.sideWarning)
                        )
                        view.findViewById<CardView>(R.id.button_card_parent)!!
                            .setCardBackgroundColor(
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.bgWarning
                                )
                            )
                    }

                    else -> {
                    }
                }

                toast.show()
            }
        }

        // Run on the UI thread
        if (context is Activity) {
            // runOnUiThread runs the toast at once when already on the UI thread, and otherwise
            // queues it as the Handler branch does.
            context.runOnUiThread(toastRunnable)
        } else {
            Handler(Looper.getMainLooper()).post(toastRunnable)
        }
    }

}
