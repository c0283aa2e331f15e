package device.util;

import java.util.Timer;

/**
 * Holds an expiry flag together with the timer used to set it.
 */
public final class DiscoveryControl {
    public Timer timer = new Timer();
    public boolean expired;

    public final void restart() {
        // A cancelled Timer cannot schedule again, so a fresh one replaces it.
        this.timer.cancel();
        this.timer = new Timer();
        this.expired = false;
    }

    // The one expiry flag under the names its users read and set it by.
    public final boolean isExpired() {
        return this.expired;
    }

    public final void setExpired(boolean expired) {
        this.expired = expired;
    }

    public final boolean getStopped() {
        return this.expired;
    }

    public final void setStopped(boolean stopped) {
        this.expired = stopped;
    }

    public final boolean isStopped() {
        return this.expired;
    }

    public final boolean isFinished() {
        return this.expired;
    }

    public final void reset() {
        restart();
    }

    /**
     * Sets the flag once delay milliseconds have passed.
     */
    public final void set(long delay) {
        this.timer.schedule(new ExpiryTask(this), delay);
    }
}
