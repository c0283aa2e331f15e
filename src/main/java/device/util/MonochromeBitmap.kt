/*
 * Converts an Android Bitmap into one bit per pixel. The constructor copies every pixel into a
 * row-major grid of ArgbColor. threshold or ditherFloydSteinberg then overwrite each cell in place
 * with ArgbColor.black or white, and toMonochromeBytes packs the grid row by row. Packing sets a
 * bit only for cells equal to ArgbColor.black, so one of the two conversions is expected to run
 * first.
 */
package device.util

import android.graphics.Bitmap
import android.graphics.Color

class MonochromeBitmap(image: Bitmap) {

    val bitmap: Bitmap = image
    val pixels: Array<Array<ArgbColor>>

    init {
        val colList = mutableListOf<Array<ArgbColor>>()
        val size = getBitmapWidth() * getBitmapHeight()
        val intArray = IntArray(size)
        image.getPixels(intArray, 0, getBitmapWidth(), 0, 0, getBitmapWidth(), getBitmapHeight())

        var buffer = mutableListOf<ArgbColor>()
        var x = 0
        for (i in 0 until size) {
            val color = intArray[i]
            buffer.add(ArgbColor(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)))
            x++
            if (getBitmapWidth() <= x) {
                colList.add(buffer.toTypedArray())
                buffer = mutableListOf()
                x = 0
            }
        }

        pixels = colList.toTypedArray()
    }

    // Packs each row into bytes of eight pixels, the leftmost pixel in the highest bit.
    fun toMonochromeBytes(): ByteArray {
        val byteList = mutableListOf<Byte>()

        for (y in 0 until bitmap.height) {
            // Each row takes width divided by eight, rounded up, bytes; width 10 gives 2 bytes,
            // the second holding pixels 8 and 9 in its top two bits.
            for (x in 0 until bitmap.width step 8) {
                var p = 0x00
                for ((index, c) in listOf(1, 2, 4, 8, 16, 32, 64, 128).withIndex()) {
                    // Positions past the right edge leave their bits 0, so padding prints as
                    // white.
                    if (x + (7 - index) <= bitmap.width - 1 && pixels[y][x + (7 - index)] == ArgbColor.black) {
                        p = p or c
                    }
                }
                byteList.add(p.toByte())
            }
        }

        return byteList.toByteArray()
    }

    // Dithers one row from right to left, spreading the error mirrored.
    fun ditherRowReversed(diff: Array<IntArray>, y: Int): Array<IntArray> {
        for (x in (0..bitmap.width - 1).reversed()) {
            // The accumulated value is darkness still owed: 255 minus the pixel's intensity plus
            // error carried in from neighbours.
            diff[y][x] += 255 - pixels[y][x].intensity()

            // Once 255 or more is owed the pixel turns black and 255 is paid off; any remainder
            // carries on.
            if (255 <= diff[y][x]) {
                pixels[y][x] = ArgbColor.black
                diff[y][x] -= 255
            } else pixels[y][x] = ArgbColor.white

            // Integer division: an error of 100 gives 6, spreading 42, 30, 18 and 6, so 4 is
            // dropped.
            val factor = diff[y][x] / 16

            // Since this row runs right to left, the 7/16 share goes to the left neighbour and the
            // diagonal shares swap sides.
            if (x > 0) diff[y][x - 1] += factor * 7
            if (y < bitmap.height - 1) {
                diff[y + 1][x] += factor * 5
                if (x < bitmap.width - 1) diff[y + 1][x + 1] += factor * 3
                if (x > 0) diff[y + 1][x - 1] += factor * 1
            }
        }

        return diff
    }

    // Even rows run left to right, odd rows right to left.
    fun ditherFloydSteinberg() {
        // One error cell per pixel, all starting at zero.
        var diff = Array(bitmap.height) { IntArray(bitmap.width) }

        for (y in 0 until bitmap.height) {
            if (y and 0x01 == 0) {
                for (x in 0 until bitmap.width) {
                    diff[y][x] += 255 - pixels[y][x].intensity()

                    if (255 <= diff[y][x]) {
                        pixels[y][x] = ArgbColor.black
                        diff[y][x] -= 255
                    } else pixels[y][x] = ArgbColor.white

                    val factor = diff[y][x] / 16

                    if (x < bitmap.width - 1) diff[y][x + 1] += factor * 7
                    if (y < bitmap.height - 1) {
                        diff[y + 1][x] += factor * 5
                        if (x > 0) diff[y + 1][x - 1] += factor * 3
                        if (x < bitmap.width - 1) diff[y + 1][x + 1] += factor * 1
                    }
                }
            } else diff = ditherRowReversed(diff, y)
        }
    }

    fun threshold(level: Int) {
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val color = pixels[y][x]
                // White when the channel sum reaches level times 3, scaled by alpha/255; at level
                // 128 an opaque grey of 100,100,100 sums to 300, below 384, so it turns black.
                if (((color.alpha.toDouble() / 255) * level * 3) <= (color.red + color.green + color.blue)) {
                    pixels[y][x] = ArgbColor.white
                }
                else pixels[y][x] = ArgbColor.black
            }
        }
    }

    // The same steps under the names PrinterBaseBuilder calls them by.
    fun diffuse() = ditherFloydSteinberg()

    fun binarize(level: Int) = threshold(level)

    fun toByteArray(): ByteArray = toMonochromeBytes()

    fun getBitmapHeight() = bitmap.height
    fun getBitmapWidth() = bitmap.width
}
