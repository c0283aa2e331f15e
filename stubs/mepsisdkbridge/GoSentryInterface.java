// Stand-in for the Go SDK bridge (gomobile package mepsisdkbridge), see GoMepsiSdk.java.
// The real SDK reports to Sentry; this one keeps the tags and logs them (tag "GoSentry"), and
// sends nothing.
package mepsisdkbridge;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoSentryInterface {
    private static final String TAG = "GoSentry";
    private final String dsn;
    private final Map<String, String> tags = new LinkedHashMap<>();

    GoSentryInterface(String dsn) {
        this.dsn = dsn;
    }

    public synchronized void sentrySetTag(String key, String value) {
        tags.put(key, value);
        Log.i(TAG, "tag " + key + "=" + value);
    }

    public synchronized void sentryFlush() {
        Log.i(TAG, "flush, nothing sent" + (dsn.isEmpty() ? " (no DSN)" : "") + "; tags " + tags);
    }
}
