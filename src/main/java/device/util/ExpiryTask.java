package device.util;

import java.util.TimerTask;

/**
 * Timer task that sets the DiscoveryControl expiry flag when run.
 */
public final class ExpiryTask extends TimerTask {
    public final DiscoveryControl owner;

    public ExpiryTask(DiscoveryControl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only sets the flag; DiscoveryControl.restart is what clears it.
        owner.expired = true;
    }
}
