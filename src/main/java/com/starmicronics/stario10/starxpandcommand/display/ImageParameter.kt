/*
 * Holds a Bitmap; effectDiffusion defaults to true and threshold to 128.
 */
package com.starmicronics.stario10.starxpandcommand.display

import android.graphics.Bitmap

class ImageParameter(var image: Bitmap, var effectDiffusion: Boolean = true, var threshold: Int = 128)
