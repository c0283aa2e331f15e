package com.talnerix.apps.erplyposwrappers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talnerix.apps.erplyposwrappers.di.Injector;
import com.talnerix.apps.erplyposwrappers.view.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of a run under Robolectric, for the launcher and the tests: starts MainActivity
 * (with or without a network), finishes the page load as the WebView engine would, hands messages
 * to the object the app registered as PosAndroidHandler, as the web POS page would, collects what
 * the app posts back to the page and draws the screen.
 */
public final class PosHost {
    /**
     * A script that starts with this prefix and ends with ")" is a page message; the text between
     * them is the message.
     */
    private static final String POST = "window.wrapperMessageChannel.port2.postMessage(";

    /** Every script the app evaluates in a WebView, in order (needs @Config(shadows = Page.class)). */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    /** Records evaluated scripts; otherwise the plain Robolectric WebView. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so scripts keep the order in which the app evaluated
            // them.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final NetworkInfo network;

    /** Starts the app afresh: a new component, and with no active network when offline. */
    public PosHost(boolean offline) {
        // Clears the static injector component, so each PosHost builds a fresh graph instead of
        // reusing one from an earlier start in the same JVM.
        try {
            Field component = Injector.class.getDeclaredField("component");
            component.setAccessible(true);
            component.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        scripts.clear();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept before going offline, so networkBack can restore it.
        network = connectivity.getActiveNetworkInfo();
        if (offline) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric's WebView never finishes a load by itself, so onPageFinished is called here.
        finishPageLoad();
    }

    /** The network comes back. */
    public void networkBack() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** The POS web view the app hosts in its container, or null. */
    public WebView webView() {
        ViewGroup container = activity.findViewById(R.id.webViewContainer);
        // The web view is expected to be the container's first child. Null while the container is
        // empty, as when the offline panel is shown.
        return container.getChildCount() > 0 ? (WebView) container.getChildAt(0) : null;
    }

    /** As the WebView engine does once the page has loaded. */
    public void finishPageLoad() {
        WebView webView = webView();
        if (webView != null) {
            webView.getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            idle();
        }
    }

    /** Hands a line to PosAndroidHandler: "{json}" to onPosMessageReceived, or "method {json}". */
    public void send(String line) {
        // A line not starting with "{" must contain a space. Otherwise indexOf returns -1 and
        // substring throws.
        String method = line.startsWith("{") ? "onPosMessageReceived" : line.substring(0, line.indexOf(' '));
        String argument = line.startsWith("{") ? line : line.substring(line.indexOf(' ') + 1);
        Object handler = shadowOf(webView()).getJavascriptInterface("PosAndroidHandler");
        try {
            Method call = handler.getClass().getMethod(method, String.class);
            // Only methods annotated @JavascriptInterface are callable from a page, so other
            // methods are refused here as well.
            if (!call.isAnnotationPresent(JavascriptInterface.class)) {
                throw new IllegalArgumentException(method + " is not open to the page");
            }
            call.invoke(handler, argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** Runs the main looper until nothing new reaches the page for quietMs (at most 15 s). */
    public void settle(long quietMs) {
        // The quiet window restarts whenever a new script arrives. With quietMs 300 it returns 300
        // ms after the last script, and after 15 s at most.
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int seen = scripts.size();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            idle();
            if (scripts.size() != seen) {
                seen = scripts.size();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns early instead of failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before idling, so one that already holds returns without
        // running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the app has posted to the page so far. */
    public static List<String> pageMessages() {
        List<String> messages = new ArrayList<>();
        for (String script : scripts) {
            // Other scripts are skipped. For example, POST + "{...}" + ")" yields "{...}".
            if (script.startsWith(POST) && script.endsWith(")")) {
                messages.add(script.substring(POST.length(), script.length() - 1));
            }
        }
        return messages;
    }

    /** The dialog the app shows now, or null. */
    public DialogFragment dialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** Draws the screen (and a dialog over it, centred on a dimmed screen) into a PNG. */
    public void screenshot(File png) throws IOException {
        // Advances 100 ms so pending layout and drawing run; a width or height of 0 would make
        // createBitmap throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: layout and draw
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        DialogFragment dialog = dialog();
        if (dialog != null) {
            View window = dialog.getDialog().getWindow().getDecorView();
            // Black at alpha 128 of 255 dims the screen under the dialog.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            // Centres the dialog. The vertical offset is clamped at 0, so a dialog taller than the
            // screen starts at the top.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, Math.max(0, (screen.getHeight() - window.getHeight()) / 2f));
            window.draw(canvas);
        }
        // getAbsoluteFile, so a bare file name still has a parent directory to create.
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The app's settings file (SharedPreferences "wrapper_config"). */
    public static Object settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wrapper_config", Context.MODE_PRIVATE).getAll();
    }
}
