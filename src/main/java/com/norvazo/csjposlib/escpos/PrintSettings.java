package com.norvazo.csjposlib.escpos;

/**
 * Plain holder of print options; every field starts at zero, null or false.
 */
public final class PrintSettings {
       public int height = 0;

       public int width = 0;

       public int leftMargin = 0;

       public int lineSpacing = 0;

       public int printDensity = 0;

    public PrintFont font = null;

       public PrintBitmap bitmap = null;

       public boolean reverse = false;
}
