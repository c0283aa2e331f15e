package com.starmicronics.stario10;

import com.starmicronics.stario10.printerinformation.StarNicInformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * This machine has no site-local address (LanConnection's network check), and the NIC lookup stops
 * at StarNetworkDiscovery's blanked literals. These shadows stand in for a LAN host whose printer
 * answered the lookup with a TSP143IIIW on 127.0.0.1 (the stand-in printer).
 */
public class LanHostShadows {
    @Implements(className = "app.connection.LanConnection", isInAndroidSdk = false)
    public static class ShadowLanConnection {
        @Implementation
        protected void checkConnection() {
        }
    }

    @Implements(className = "app.discovery.StarNetworkDiscovery$DiscoveryHelper", isInAndroidSdk = false)
    public static class ShadowNicLookup {
        /**
         * Static, so it is shared by every lookup in the JVM. A test that changes it must put it
         * back afterwards.
         */
        public static String deviceModel = "TSP143IIIW (STR_T-001)";

        @Implementation
        protected StarNicInformation find(String identifier, int timeout) {
            StarNicInformation nic = new StarNicInformation();
            nic.setIpAddress("127.0.0.1");
            nic.setMacAddress("0011621A2B3C");
            nic.setDeviceModel(deviceModel);
            return nic;
        }
    }
}
