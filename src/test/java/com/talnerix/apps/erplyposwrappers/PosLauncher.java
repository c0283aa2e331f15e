package com.talnerix.apps.erplyposwrappers;

import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import posapi.PosApiServer;

/**
 * Starts the app under Robolectric, its host here (see README, "Start"):
 *   mvn -B test -Dtest=PosLauncher [-Dpos.messages=FILE] [-Dpos.offline=true] [-Dpos.png=FILE]
 * Each line of the messages file is one message the web POS page sends to PosAndroidHandler
 * ("{json}" goes to onPosMessageReceived, "onWrapperDataUpdated {json}" to that method). It prints
 * what the app posts back to the page and its log (info and up), and writes a PNG of the screen.
 * Offline, it shows the offline panel, then brings the network back and presses its retry button.
 * Unless -Dpos.api.url is given, the HTTP stand-in (posapi.PosApiServer) runs on a free port here and
 * the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosHost.Page.class, qualifiers = "w600dp-h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosLauncher {
    /**
     * Counts of page messages and log items already printed, so report prints only new ones.
     */
    private int printed;
    private int logged;

    @Test
    public void start() throws Exception {
        String messages = System.getProperty("pos.messages", "");
        File png = new File(System.getProperty("pos.png", "target/pos-screen.png"));
        // Starts the HTTP server only when no URL is given. Port 0 picks a free port.
        PosApiServer api = System.getProperty("pos.api.url") == null ? new PosApiServer(0) : null;
        if (api != null) {
            System.setProperty("pos.api.url", api.accountApiUrl());
        }
        try {
            run(messages, png);
        } finally {
            // The property is cleared and the server closed even if the run throws.
            if (api != null) {
                System.clearProperty("pos.api.url");
                api.close();
            }
        }
    }

    private void run(String messages, File png) throws Exception {
        // Clears earlier logs, since logged starts at 0.
        ShadowLog.clear();
        PosHost host = new PosHost(Boolean.getBoolean("pos.offline"));
        host.settle(300);
        report(host, true);
        // No web view means the offline panel is showing.
        if (host.webView() == null) {
            File offline = new File(png.getParentFile(), "offline-" + png.getName());
            host.screenshot(offline);
            System.out.println("screen: " + offline);
            System.out.println("network back, retry pressed");
            host.networkBack();
            // The network is restored before the click, so the retry finds it.
            host.activity.findViewById(R.id.btn_internetchk).performClick();
            // The retry may create a web view whose load has to be finished by hand.
            host.finishPageLoad();
            host.settle(300);
            report(host, true);
        }
        List<String> lines = messages.isEmpty() ? List.of() : Files.readAllLines(new File(messages).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            // Blank lines are skipped. Other lines are trimmed, because send splits at the first
            // space.
            if (!line.isBlank()) {
                System.out.println("page -> " + line);
                host.send(line.trim());
                host.settle(500);
                report(host, false);
            }
        }
        System.out.println("settings: " + PosHost.settings());
        host.screenshot(png);
        System.out.println("screen: " + png + (host.dialog() != null ? ", with " + host.dialog().getClass().getSimpleName() : ""));
    }

    /** Prints what is new: the main screen's state, log lines (info and up) and page messages. */
    private void report(PosHost host, boolean screen) {
        if (screen) {
            System.out.println(host.activity.findViewById(R.id.internet_check_body).getVisibility() == View.VISIBLE ? "main screen: offline panel"
                    : "main screen: web view hosted, loading " + shadowOf(host.webView()).getLastLoadedUrl());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            // Info and up only, skipping untagged items and Robolectric's own tags.
            if (item.type >= Log.INFO && item.tag != null && !item.tag.startsWith("Robolectric")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        List<String> posted = PosHost.pageMessages();
        for (; printed < posted.size(); printed++) {
            System.out.println("page <- " + posted.get(printed));
        }
    }
}
