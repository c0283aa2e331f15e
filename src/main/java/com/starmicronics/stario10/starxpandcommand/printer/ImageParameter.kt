package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

/**
 * @param width printed width in dots.
 */
class ImageParameter(var image: Bitmap, var width: Int, var effectDiffusion: Boolean = true, var threshold: Int = 128)
