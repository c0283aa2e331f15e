// Stand-in for the Go SDK bridge (gomobile packages mepsisdkbridge and contractsnative), a private
// library that is not served. The real SDK drives the payment terminal, renders the POS page's
// patch scripts for the printers, uploads logs and reports to Sentry. This plain stand-in answers
// each POS message from the message itself and the configuration it was sent:
//  - config:setConfig / config:setPrintingConfig: keeps the terminal / printing configuration;
//  - printing:patchScript: renders the patch script as plain text lines (base64 lines and html)
//    and hands them to the registered NativePrinter;
//  - payment messages: checks that the configured terminal (deviceIPOrHost:devicePort) accepts a
//    TCP connection, and answers from the request; it speaks no terminal protocol;
//  - collectLogs: zips the files of the log folder into the cache folder; nothing is uploaded.
// Answers are {"response": message or "", "error": notification or ""}, as the app reads them.
package mepsisdkbridge;

import android.util.Log;

import contractsnative.MPosMessagesManager;
import contractsnative.NativePrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoMepsiSdk {
    private static final String TAG = "GoMepsiSdk";
    private static final int TERMINAL_TIMEOUT_MS = 3000;

    private final Config config;
    private MPosMessagesManager messagesManager;
    private NativePrinter printNative;
    private JSONObject terminalConfig = new JSONObject();
    private JSONObject printingConfig = new JSONObject();

    GoMepsiSdk(Config config) {
        this.config = config;
        log("started " + config.getAppName() + " " + config.getAppVersion() + ", log level " + config.getLogLevel());
    }

    public void setPosMessagesManager(MPosMessagesManager messagesManager) {
        this.messagesManager = messagesManager;
    }

    public void setPaymentService(String name) {
        log("payment service " + name);
    }

    public void setPrintNative(NativePrinter printNative) {
        this.printNative = printNative;
    }

    public void setPrintingService(String name) {
        log("printing service " + name);
    }

    public String handlePOSMessage(String request) {
        String response = "";
        String error = "";
        try {
            JSONObject message = new JSONObject(request);
            String type = message.optString("type");
            log("message " + type);
            switch (type) {
                case "config:setConfig":
                    terminalConfig = payloadObject(message);
                    break;
                case "config:setPrintingConfig":
                    printingConfig = payloadObject(message);
                    break;
                case "printing:patchScript":
                    response = print(message);
                    break;
                case "payment:start":
                case "payment:startReturn":
                    reachTerminal();
                    response = reply(message, "payment:done", message.opt("payload"));
                    break;
                case "payment:cancel":
                    response = reply(message, "payment:cancelled", message.opt("payload"));
                    break;
                case "payment:finished":
                    break;
                case "payment:pressButton":
                case "config:pressButton":
                    String button = message.optString("payload");
                    String terminal = reachTerminal();
                    if (button.equals("testConnection")) {
                        error = notification("Connected to the terminal at " + terminal, "success");
                    } else {
                        response = reply(message, button.equals("paymentCancelBtn") ? "payment:cancelled" : "payment:setMessage",
                                new JSONObject().put("message", button + ": the terminal at " + terminal + " was reached"));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unsupported message type [" + type + "]");
            }
        } catch (Exception e) {
            log("error " + e);
            response = "";
            error = notification(String.valueOf(e.getMessage()), "error");
        }
        try {
            return new JSONObject().put("response", response).put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void collectLogs(String clientCode, String logsDir, String cacheDir, String appId, String version) {
        File[] files = new File(logsDir).listFiles(File::isFile);
        File zip = new File(cacheDir, "logs-" + clientCode + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files == null ? new File[0] : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
            Log.i(TAG, "collected " + (files == null ? 0 : files.length) + " log files of " + appId + " " + version + " into " + zip);
        } catch (IOException e) {
            Log.e(TAG, "collecting logs failed", e);
        }
    }

    private static JSONObject payloadObject(JSONObject message) {
        JSONObject payload = message.optJSONObject("payload");
        return payload != null ? payload : new JSONObject();
    }

    /** Opens and closes a TCP connection to the configured terminal; answers "host:port". */
    private String reachTerminal() throws IOException {
        String host = terminalConfig.optString("deviceIPOrHost");
        String port = terminalConfig.optString("devicePort");
        if (host.isEmpty() || port.isEmpty()) {
            throw new IOException("No payment terminal configured");
        }
        String terminal = host + ":" + port;
        if (messagesManager != null) {
            messagesManager.sendIndependentMessage(notificationMessage("payment:setMessage", "Connecting to the terminal at " + terminal, "info"));
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), TERMINAL_TIMEOUT_MS);
        } catch (IOException e) {
            throw new IOException("No connection with the terminal at " + terminal + ": " + e.getMessage(), e);
        }
        return terminal;
    }

    /** Renders the patch script and prints it through the registered printer. */
    private String print(JSONObject message) throws Exception {
        if (printNative == null) {
            throw new IllegalStateException("No printer registered");
        }
        JSONObject printer = message.optJSONObject("additionalNativeData");
        int width = printer != null ? printer.optInt("charsPerLine") : 0;
        if (width <= 0) {
            width = printingConfig.optInt("charsPerLine");
        }
        if (width <= 0) {
            width = 42;
        }
        Object payload = message.opt("payload");
        Object script = payload instanceof JSONObject ? ((JSONObject) payload).opt("patchScript") : payload;
        List<String> lines = render(script, width);
        JSONArray prLines = new JSONArray();
        StringBuilder html = new StringBuilder("<html><body><pre>");
        for (String line : lines) {
            prLines.put(Base64.getEncoder().encodeToString((line + "\n").getBytes(StandardCharsets.ISO_8859_1)));
            html.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("<br>");
        }
        html.append("</pre></body></html>");
        String rendered = new JSONObject().put("prLines", prLines).put("html", html.toString()).toString();
        log("printing " + lines.size() + " lines");
        printNative.onPrintEvent(rendered.getBytes(StandardCharsets.UTF_8));
        return reply(message, "printing:done", null);
    }

    /**
     * A patch script is a list of items: a string, {"text": "...", "align": "center"} or
     * {"type": "line"}; text is wrapped at the printer's characters per line.
     */
    private static List<String> render(Object script, int width) {
        List<String> lines = new ArrayList<>();
        JSONArray items = script instanceof JSONArray ? (JSONArray) script : new JSONArray().put(script == null ? "" : script);
        for (int i = 0; i < items.length(); i++) {
            Object item = items.opt(i);
            JSONObject object = item instanceof JSONObject ? (JSONObject) item : null;
            if (object != null && object.optString("type").equals("line")) {
                lines.add(new String(new char[width]).replace('\0', '-'));
                continue;
            }
            String text = object != null ? object.optString("text") : String.valueOf(item);
            boolean center = object != null && object.optString("align").equals("center");
            for (int start = 0; start < text.length() || start == 0; start += width) {
                String line = text.substring(start, Math.min(text.length(), start + width));
                int pad = center ? (width - line.length()) / 2 : 0;
                lines.add(new String(new char[pad]).replace('\0', ' ') + line);
            }
        }
        return lines;
    }

    private static String reply(JSONObject request, String type, Object payload) throws JSONException {
        JSONObject reply = new JSONObject().put("requestID", request.optString("requestID")).put("type", type);
        if (payload != null) {
            reply.put("payload", payload);
        }
        return reply.toString();
    }

    private static String notification(String text, String level) {
        return notificationMessage("general:showError", text, level);
    }

    private static String notificationMessage(String type, String text, String level) {
        try {
            return new JSONObject().put("type", type)
                    .put("payload", new JSONObject().put("message", text).put("type", level)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends to sdk.log in the log folder, which collectLogs gathers. */
    private void log(String line) {
        Log.i(TAG, line);
        File dir = new File(config.getLogDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(dir, "sdk.log"), true)) {
            out.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log not written", e);
        }
    }
}
