/*
 * Groups layout values, a font converter and a bitmap as public mutable fields, starting at zero,
 * null or false.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.escpos.image.RasterConverter;

public final class PrintSettings {
       public int height = 0;

       public int width = 0;

       public int leftMargin = 0;

       public int lineSpacing = 0;

       public int printDensity = 0;

       public int dotWidth = 0;

    public RasterConverter font = null;

       public PrintBitmap bitmap = null;

       public boolean reverse = false;
}
