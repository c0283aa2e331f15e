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
}
