/*
 * Small helpers: two Single extensions run upstream work on a chosen scheduler, or the IO
 * scheduler, and deliver results on the Android main thread, and a Bitmap extension returns an
 * opaque copy of an image.
 */
package com.talnerix.apps.erplyposwrappers.util

import android.graphics.Bitmap
import android.graphics.Color

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * subscribeOn picks where the source runs, and observeOn moves downstream callbacks to the main
 * thread, so subscribers may touch views.
 */
fun <T> Single<T>.applyScheduler(scheduler: Scheduler): Single<T> {
    return subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread())
}
fun <T> Single<T>.applyIoScheduler(): Single<T> {
    return applyScheduler(Schedulers.io())
}

fun Bitmap.removeTransparency(
    backgroundColor: Int = Color.WHITE
): Bitmap {
    // Create a mutable copy
    val resultBitmap = this.copy(this.config ?: Bitmap.Config.ARGB_8888, true)
    val width = this.width

    for (x in 0 until width) {
        val height = this.height
        for (y in 0 until height) {
            // Pixels are read from the unchanged source, so writes to the copy never affect later
            // reads; partly transparent pixels keep their RGB at full alpha instead of blending
            // with the background.
            val pixel = this.getPixel(x, y)
            val alpha = Color.alpha(pixel)
            val red = Color.red(pixel)
            val green = Color.green(pixel)
            val blue = Color.blue(pixel)

            // Fully transparent pixels get the background color
            if (alpha == 0) {
                resultBitmap.setPixel(x, y, backgroundColor)
            }
            else {
                // Keep the color, make it fully opaque
                val newColor = Color.argb(255, red, green, blue)
                resultBitmap.setPixel(x, y, newColor)
            }
        }
    }

    return resultBitmap
}
