// Stand-in for the Go SDK bridge (gomobile package mepsisdkbridge), see GoMepsiSdk.java.
package mepsisdkbridge;

/** The package's top-level functions. */
public final class Mepsisdkbridge {
    private Mepsisdkbridge() {
    }

    public static GoMepsiSdk initGoSdk(Config config) {
        return new GoMepsiSdk(config);
    }

    public static GoSentryInterface initGoSentry(String dsn) {
        return new GoSentryInterface(dsn);
    }
}
