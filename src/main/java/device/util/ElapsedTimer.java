package device.util;

/**
 * Small helper for measuring elapsed time since start; a second start is ignored.
 */
public final class ElapsedTimer {
    public long startTime = -1L;
    public long stopTime = -1L;
    public boolean started;
    public synchronized final void start() {
        if (!this.started) {
            this.started = true;
            this.startTime = System.currentTimeMillis();
            this.stopTime = -1L;
        }

    }

    public synchronized final long elapsed() {
        // Before the first start, startTime is -1 and the result is 0.
        if (this.startTime < 0L) {
            return 0L;
        } else {
            // Nothing in this class sets stopTime, so while it stays -1 the result keeps growing
            // with the clock.
            long stop = this.stopTime >= 0L ? this.stopTime : System.currentTimeMillis();
            return stop - this.startTime;
        }
    }

    /**
     * Starts measuring again from now.
     */
    public synchronized final void restart() {
        this.started = false;
        start();
    }

    public final long getElapsed() {
        return elapsed();
    }
}
