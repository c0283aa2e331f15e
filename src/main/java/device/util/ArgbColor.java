package device.util;

/**
 * Simple struct that captures alpha, red, green and blue channels.
 */
public final class ArgbColor {
    public static final class ColorLock {
    }

    public static final ColorLock lock = new ColorLock();
    public static final ArgbColor black = new ArgbColor(255, 0, 0, 0);
    public static final ArgbColor white = new ArgbColor(255, 255, 255, 255);
    public int alpha;
    public int red;
    public int green;
    public int blue;

    public ArgbColor(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Channel average scaled by 1.5 and capped at 255; fully transparent colors count as 255.
     */
    public final int intensity() {
        // Only alpha 0 is special; any other alpha, even 1, leaves the result to the colour
        // channels alone.
        if (this.alpha == 0) {
            return 255;
        } else {
            // E.g. channels 100, 110 and 120 average 110.0, which scales to 165; any average of
            // 170 or more reaches the 255 cap.
            int avg = (int) ((float) ((this.red + this.green + this.blue) / 3.0) * 1.5F);
            return avg <= 255 ? avg : 255;
        }
    }
}
