package com.norvazo.csjposlib.device;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * File-based logger shared by CSJPosLib device wrappers.
 *
 * <p>The configuration file (default: {@code Log.cfg}) is read from
 * {@code temp/citizen/} under the external storage root. A typical entry looks like:</p>
 *
 * <pre>[LogSetting]
 * # 0:Disable, 1:Enable, 2:Errors only
 * LogMode=1
 * LogPath=/temp/citizen
 * LogMaxSize=1000
 * LogFileType=1
 * </pre>
 *
 * <ul>
 *   <li><b>LogMode</b>: 0 = off, 1 = on, 2 = errors only</li>
 *   <li><b>LogPath</b>: directory path appended to the external storage root</li>
 *   <li><b>LogMaxSize</b>: maximum file size in MB (0 = unlimited)</li>
 *   <li><b>LogFileType</b>: 0 = single file, 1 = weekly rotation, 2 = monthly rotation</li>
 * </ul>
 */
public final class FileLogger {
    /** Name of the configuration file to read. */
    private String configFileName = "Log.cfg";

    /** File-name prefix for log files. */
    private String logFilePrefix = "Log_";

    /** Directory holding the configuration file (and default log directory). */
    private String baseDirectory = Environment.getExternalStorageDirectory().getPath() + "/temp/citizen/";

    /** Directory where log files are written. */
    private String logDirectory = baseDirectory;

    /** Max log file size in bytes. 0 means no size limit. */
    private long maxFileSize = 10 * 1024 * 1024;

    /** Master log switch. */
    private boolean logEnabled = false;

    /** Detailed (hex-dump) log switch. */
    private boolean detailEnabled = false;

    /** Error log switch (independent of master switch). */
    private boolean errorEnabled = false;

    /**
     * Whether the logger has been initialised successfully.
     * When {@code true}, the logger is ready to write log entries.
     * When {@code false}, logging is disabled or the output directory is not available.
     */
    public boolean ready = false;

    /** 0 = single fixed-name file; 1 = weekly rotation; 2 = monthly rotation (daily reset). */
    private int fileMode = 1;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates a FileLogger instance.
     *
     * @param fileName Prefix for the log file name.
     *                 The config file becomes {@code <fileName>.cfg}.
     *                 Each log file becomes {@code <fileName>_<day>.log}.
     *                 When {@code null} or empty, defaults are used: {@code Log.cfg} / {@code Log_<day>.log}.
     */
    public FileLogger(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            this.configFileName = fileName + ".cfg";
            this.logFilePrefix  = fileName + "_";
        }

        // Every field is reset here even though its declaration already sets it, so the
        // constructor alone fixes the starting state before the config file is read.
        logDirectory  = baseDirectory;
        maxFileSize   = 10 * 1024 * 1024;
        logEnabled    = false;
        detailEnabled = false;
        errorEnabled  = false;
        ready         = false;
        fileMode      = 1; // weekly rotation by default

        // With no config file the logger stays off: ready, logEnabled and errorEnabled all remain
        // false and every log call writes nothing.
        if (new File(baseDirectory + configFileName).exists()) {
            int    logMode     = 0;
            String logPath     = "";
            int    logMaxSize  = 0;

            String logModeStr = readIniValue("LogSetting", "LogMode",
                    baseDirectory + configFileName);
            // A missing or non-numeric LogMode leaves logMode at 0, which skips the rest of the
            // config and keeps logging off.
            try { logMode = Integer.parseInt(logModeStr); } catch (Exception e) {}

            if (logMode != 0) {
                // Read LogPath
                logPath = readIniValue("LogSetting", "LogPath",
                        baseDirectory + configFileName);

                // Read LogMaxSize
                String logMaxSizeStr = readIniValue("LogSetting", "LogMaxSize",
                        baseDirectory + configFileName);
                // A missing or unparsable LogMaxSize still applies mode and path, but passes -1 so
                // the 10 MB default size stays in place.
                try {
                    logMaxSize = Integer.parseInt(logMaxSizeStr);
                    configure(logMode, logPath, logMaxSize);
                } catch (Exception e) {
                    configure(logMode, logPath, -1);
                }

                // Read LogFileType (default: 1 = weekly)
                String logFileTypeStr = readIniValue("LogSetting", "LogFileType",
                        baseDirectory + configFileName);
                // LogFileType is stored as read, with no 0..2 check; writeLine treats any value
                // other than 1 or 2 as the single-file mode.
                try { fileMode = Integer.parseInt(logFileTypeStr); } catch (Exception e) {}
            }
        }
    }

    // -------------------------------------------------------------------------
    // Internal static helpers
    // -------------------------------------------------------------------------

    /**
     * Reads the first matching value of {@code keyName} inside {@code [sectionName]}
     * from the specified INI-style config file.
     * Lines starting with {@code #} are treated as comments and ignored.
     */
    private static String readIniValue(String sectionName, String keyName, String iniFilePath) {
        // Only bracketed letters and digits count as a section header, so a header with spaces or
        // underscores is read as an ordinary line and does not end the section.
        Pattern sectionPattern  = Pattern.compile("^\\[[0-9A-Za-z]+\\]$");
        String  sectionToFind   = "[" + sectionName + "]";
        File    file            = new File(iniFilePath);
        BufferedReader reader;

        try {
            reader = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            return "";
        }

        String value   = "";
        boolean skipToNextSection = false;

        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Matching is exact: indented lines, spaces around "=", or a section header with
                // surrounding blanks will not match.
                if ("".equals(line) || line.startsWith("#")) { continue; }

                if (sectionToFind.equals(line)) {
                    for (line = reader.readLine(); line != null; line = reader.readLine()) {
                        if ("".equals(line) || line.startsWith("#")) { continue; }

                        if (line.indexOf("=") != -1) {
                            // The -1 limit keeps trailing empty strings, so "Key=" yields an
                            // empty value. A value containing "=" is cut at the first one, e.g.
                            // "A=b=c" gives "b".
                            String[] parts = line.split("=", -1);
                            if (keyName.equals(parts[0])) {
                                value = parts[1];
                                skipToNextSection = true;
                                break;
                            }
                        } else if (sectionPattern.matcher(line).find()) {
                            skipToNextSection = true;
                            break;
                        }
                    }
                }
                // The scan ends at the first key match or the next section header, so a later
                // duplicate section is never read; if the key is absent, "" is returned.
                if (skipToNextSection) { break; }
            }
            reader.close();
        } catch (IOException e) {
            try { reader.close(); } catch (IOException ex) {}
        }

        return value;
    }

    /** Formats a variadic argument array as a comma-separated list string. */
    private static String formatArgs(Object[] args) {
        String result = "(";
        for (int i = 0; i < args.length; i++) {
            if (i > 0) result += ", ";
            if (args[i] == null) {
                result += "[null]";
            } else if (args[i].getClass().getName().indexOf("String") != -1) {
                // These use reference comparison, so only the exact interned literals passed by
                // callers are written without quotes; an equal string built at runtime still gets
                // quoted.
                if (args[i].toString() == "[See below]" ||
                    args[i].toString() == "[Context]"   ||
                    args[i].toString() == "[UsbDevice]") {
                    result += args[i];
                } else {
                    result += "\"" + args[i] + "\"";
                }
            } else {
                result += args[i].toString();
            }
        }
        return result + ")";
    }

    // -------------------------------------------------------------------------
    // Private instance helpers
    // -------------------------------------------------------------------------

    /** Applies the log mode and folder settings. */
    private void applyLogMode(int mode, String path) {
        switch (mode) {
            // Mode 2 turns the full log off but still sets errorEnabled below, so only error
            // results reach the file.
            case 1: ready = true;  logEnabled = true;  detailEnabled = true;  break;
            case 2: ready = true;  logEnabled = false; detailEnabled = false; break;
            // Any mode outside 1 and 2 disables everything and ignores the path, leaving
            // logDirectory unchanged.
            default: ready = false; logEnabled = false; detailEnabled = false; errorEnabled = false; return;
        }
        errorEnabled = true;

        if (path == null || path.length() == 0) return;

        try {
            // Strip trailing slashes
            int i = path.length() - 1;
            // The loop stops at index 0, so "/" stays "/" and "/a//" becomes "/a".
            while (i > 0 && path.charAt(i) == '/') { i--; }
            path = path.substring(0, i + 1);

            // The path is appended without a separator, so it needs a leading "/", as in
            // "/temp/citizen".
            String dirPath = Environment.getExternalStorageDirectory().getPath() + path;
            File pathFile  = new File(dirPath);
            if (!pathFile.exists()) {
                if (!pathFile.mkdirs()) { ready = false; return; }
            }
            // If the directory cannot be created, logDirectory keeps its earlier value, but ready
            // is false.
            if (ready) { logDirectory = dirPath + "/"; }
            return;

        } catch (Exception e) {
            ready = false;
        }
    }

    /**
     * Appends one line to the log file.
     *
     * <ul>
     *   <li>Single-file mode (mode 0): file name is {@code Log_.log}.</li>
     *   <li>Weekly mode (mode 1, default): file name is day-of-week ({@code Log_0.log} … {@code Log_6.log}).</li>
     *   <li>Monthly mode (mode 2): file name is day-of-month ({@code Log_1.log} … {@code Log_31.log}).</li>
     *   <li>When the file was last modified a day or more ago, it is cleared before the new entry is written.</li>
     *   <li>When {@code maxFileSize} is exceeded, the oldest lines are discarded so the file ends about 10 % below the limit.</li>
     *   <li>All errors are caught and reported via {@link Log} (logger must never throw).</li>
     * </ul>
     */
    private synchronized void writeLine(String text) {
        try {
            // Synchronized so that two threads cannot interleave the read, trim and rewrite of the
            // same file.
            Calendar cal = Calendar.getInstance();

            // Determine file name based on rotation mode
            String logFileName;
            switch (fileMode) {
                case 2:
                    // Monthly: day-of-month (1-31)
                    String dom = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
                    logFileName = logFilePrefix + dom + ".log";
                    break;
                case 1:
                    // Weekly: day-of-week (0=Sunday … 6=Saturday)
                    String dow = Integer.toString(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
                    logFileName = logFilePrefix + dow + ".log";
                    break;
                default:
                    // Single fixed-name file; LogMaxSize controls the clearing
                    logFileName = logFilePrefix + ".log";
                    break;
            }

            // Prefix the entry with date-time and thread id
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS ");
            String dateTime  = dateFormat.format(new Date());
            String threadStr = String.format("%03d ", Thread.currentThread().getId());
            text = dateTime + threadStr + text;

            File dir = new File(logDirectory);
            // mkdir creates only the last level and its result is ignored; a missing parent makes
            // the later open fail into the catch below.
            dir.mkdir();

            File logFile = new File(dir.getPath() + "/" + logFileName);

            // Clear the file if it was last modified a day or more ago
            long lastModMs   = new Date(logFile.lastModified()).getTime();
            // Integer division counts whole 24-hour periods since the last write, not calendar
            // days; a file written at 23:00 and reached again at 08:00 the next day is kept.
            long elapsedDays = ((new Date()).getTime() - lastModMs) / (1000 * 60 * 60 * 24);
            // This age reset is what stops a weekly or monthly file from still holding last week's
            // or last month's lines when its day comes round again.
            if (elapsedDays != 0 && fileMode != 0) {
                new FileOutputStream(logFile, false).close();
                logFile = new File(dir.getPath() + "/" + logFileName);
            }

            // This is the projected size after the append, in bytes; the CRLF added at write time
            // is not counted.
            long fileLine = logFile.length();
            fileLine += text.getBytes("UTF-8").length;

            // Trim file when over size limit
            if (maxFileSize != 0 && fileLine > maxFileSize) {
                FileReader fileReader = new FileReader(logFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);

                long removeSize  = 0;
                // This cuts enough to fit the new entry plus a further tenth of the limit.
                // Example: limit 10,485,760, projected 10,486,000: endline = 240 + 1,048,576 =
                // 1,048,816 bytes to drop.
                long endline     = fileLine - maxFileSize + (maxFileSize / 10);
                StringBuffer sb  = new StringBuffer();

                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    if (removeSize < endline) {
                        // The +2 counts the CRLF this logger writes; whole lines are dropped until
                        // the running total reaches endline, so slightly more than endline may go.
                        removeSize += line.getBytes("UTF-8").length + 2;
                    } else {
                        sb.append(line + "\r\n");
                    }
                }
                bufferedReader.close();
                fileReader.close();

                sb.append(text + "\r\n");

                FileOutputStream    fo  = new FileOutputStream(logFile, false);
                OutputStreamWriter  ow  = new OutputStreamWriter(fo, "UTF-8");
                BufferedWriter      bw  = new BufferedWriter(ow);
                bw.write(sb.toString());
                bw.flush();
                bw.close(); ow.close(); fo.close();

            } else {
                FileOutputStream    fo  = new FileOutputStream(logFile, true);
                OutputStreamWriter  ow  = new OutputStreamWriter(fo, "UTF-8");
                BufferedWriter      bw  = new BufferedWriter(ow);
                bw.write(text + "\r\n");
                bw.flush();
                bw.close(); ow.close(); fo.close();
            }

        } catch (Exception ex) {
            // Every failure is swallowed and sent to logcat so that logging can never throw into
            // device code.
            Log.e("CSJLabelLib", ex.getMessage(), ex);
        }
    }

    // -------------------------------------------------------------------------
    // Public configuration API
    // -------------------------------------------------------------------------

    /**
     * Configures the write destination folder and the maximum log file size.
     *
     * <p>This method overrides the values read from the configuration file.</p>
     *
     * <p>Mode definitions:
     * <ul>
     *   <li>0 : No output</li>
     *   <li>1 : Output all entries to file</li>
     *   <li>2 : Output errors only to file</li>
     * </ul>
     * </p>
     *
     * @param mode    Output mode.
     * @param path    Destination folder path appended to the external storage root
     *                (e.g., {@code "/temp/citizen"}).
     * @param maxsize Maximum file size in MB (0 = no size limit).
     */
    public final void configure(int mode, String path, int maxsize) {
        applyLogMode(mode, path);
        // Shifting twice by 10 multiplies by 1,048,576, so 1000 MB becomes 1,048,576,000 bytes.
        // The shift is done in int, so values of 2048 MB or more overflow before being widened to
        // long. A negative maxsize keeps the current limit.
        if (maxsize >= 0) { maxFileSize = maxsize << 10 << 10; } // MB → bytes
    }

    /**
     * Extended configuration that also sets the file-rotation mode.
     *
     * @param mode     Output mode (same as {@link #configure(int, String, int)}).
     * @param path     Destination folder path.
     * @param maxsize  Maximum file size in MB (0 = no size limit).
     * @param fileType File-rotation mode:
     *                 <ul>
     *                   <li>0 : Single fixed-name file (LogMaxSize controls resets)</li>
     *                   <li>1 : Weekly rotation (7 files, one per day of week)</li>
     *                   <li>2 : Monthly rotation (31 files, one per day of month, daily reset)</li>
     *                 </ul>
     */
    public final void configureWithFileMode(int mode, String path, int maxsize, int fileType) {
        configure(mode, path, maxsize);
        // Out-of-range file types are ignored and the current rotation mode is kept.
        if (fileType == 0 || fileType == 1 || fileType == 2) {
            fileMode = fileType;
        }
    }

    // -------------------------------------------------------------------------
    // Logging methods
    // -------------------------------------------------------------------------

    /**
     * Logs the result of a method call.
     * Wrapper that delegates to {@link #logResultMessage}.
     */
    public final void logResult(String method, int result) {
        logResultMessage(method, result, "");
    }

    /**
     * Logs the result of a method call, including a return value.
     *
     * <pre>
     * METHOD result METHOD() -> Success(0), value
     * METHOD result METHOD() -> Error(ErrorValue)
     * </pre>
     */
    public final void logResultValue(String method, int result, int value) {
        String s = String.format("METHOD result %s() -> ", method);
        if (result == 0) {
            if (logEnabled) { writeLine(s + "Success(0), " + value); }
        } else {
            if (errorEnabled) { writeLine(s + "Error(" + result + ")"); }
        }
    }

    /**
     * Logs the result of a method call with a message string.
     *
     * <pre>
     * METHOD result METHOD() -> Success(0), message
     * METHOD result METHOD() -> Error(ErrorValue) , message
     * </pre>
     */
    public final void logResultMessage(String method, int result, String message) {
        String s = String.format("METHOD result %s() -> ", method);
        if (result == 0) {
            if (logEnabled) {
                s += "Success(0)";
                if (message != null && message.length() > 0) { s += ", " + message; }
                writeLine(s);
            }
        } else {
            if (errorEnabled) {
                s += "Error(" + result + ")";
                if (message != null && message.length() > 0) { s += " , " + message; }
                writeLine(s);
            }
        }
    }

    /**
     * Logs the result of a method call with a byte-array return value.
     *
     * <pre>
     * METHOD result METHOD() -> Success(0)
     * ---------- Received Detail----------  (optional)
     * XX XX XX ...
     * ------------------------------------  (optional)
     * METHOD result METHOD() -> Error(ErrorValue)
     * </pre>
     */
    public final void logResultBytes(String method, int result, byte[][] data) {
        final int lineLen = 32;
        String s = String.format("METHOD result %s() -> ", method);

        if (result == 0) {
            if (logEnabled) {
                s += "Success(0)";
                String ds = "";
                if (detailEnabled) {
                    // data must be non-null with at least one row when full detail is on; only
                    // data[0] is dumped, and any further rows are ignored.
                    if (data[0] != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < data[0].length; i++) {
                            sb.append(String.format("%02X", data[0][i]));
                            // lineLen must be a power of two for this mask; bytes are shown 32 per
                            // line with a double space after every 8th byte. A dump whose length
                            // is a multiple of 32 ends in CRLF before the closing rule.
                            if ((i & (lineLen - 1)) == (lineLen - 1)) {
                                sb.append("\r\n");
                            } else {
                                sb.append(((i & 7) == 7) ? "  " : " ");
                            }
                        }
                        ds = sb.toString();
                    }
                    // The header and footer are written even when there is no data, so "no bytes"
                    // can still be told apart from "detail off".
                    ds = "\r\n------------------Received Detail----------------------"
                         + (!ds.isEmpty() ? "\r\n" : "") + ds
                         + "\r\n-------------------------------------------------------";
                }
                writeLine(s + ds);
            }
        } else {
            if (errorEnabled) {
                writeLine(s + "Error(" + result + ")");
            }
        }
    }

    /**
     * Logs the result of a method call with a text message only.
     *
     * <pre>
     * METHOD result METHOD() -> text
     * </pre>
     */
    public final void logResultText(String method, String text) {
        if (logEnabled) {
            String s = String.format("METHOD result %s() -> ", method);
            writeLine(s + text);
        }
    }

    /**
     * Logs a property-write call.
     *
     * <pre>
     * PROPERTY set  PROPERTY <- VALUE : Success(0)
     * PROPERTY set  PROPERTY <- VALUE : Error(ErrorValue)
     * </pre>
     */
    public final void logPropertySet(String property, String value, int result) {
        String s = String.format("PROPERTY set  %s <- ", property) + value + " : ";
        if (result == 0) {
            if (logEnabled) { writeLine(s + "Success(0)"); }
        } else {
            if (errorEnabled) { writeLine(s + "Error(" + result + ")"); }
        }
    }

    /**
     * Logs a property-read call.
     *
     * <pre>
     * PROPERTY get  PROPERTY -> VALUE
     * </pre>
     */
    public final void logPropertyGet(String property, String value) {
        if (logEnabled) {
            String s = String.format("PROPERTY get  %s -> ", property);
            writeLine(s + value);
        }
    }

    /**
     * Logs a method call with a byte-array parameter.
     *
     * <pre>
     * METHOD call   METHOD([See below])
     * ----------  Parameter Detail----------  (optional)
     * XX XX XX ...
     * ------------------------------------  (optional)
     * </pre>
     */
    public final void logMethodCallBytes(String method, byte[] args) {
        if (logEnabled) {
            String s = String.format("METHOD call   %s", method) + "([See below])";
            final int lineLen = 32;
            String ds = "";

            if (detailEnabled) {
                if (args != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < args.length; i++) {
                        sb.append(String.format("%02X", args[i]));
                        if ((i & (lineLen - 1)) == (lineLen - 1)) {
                            sb.append("\r\n");
                        } else {
                            sb.append(((i & 7) == 7) ? "  " : " ");
                        }
                    }
                    ds = sb.toString();
                }
                ds = "\r\n-----------------Parameter Detail----------------------"
                     + (!ds.isEmpty() ? "\r\n" : "") + ds
                     + "\r\n-------------------------------------------------------";
            }
            writeLine(s + ds);
        }
    }

    /**
     * Logs a method call with argument values.
     *
     * <pre>
     * METHOD call   METHOD("String Parameter", 9999)
     * </pre>
     */
    public final void logMethodCall(String method, Object ... args) {
        if (logEnabled) {
            String s = String.format("METHOD call   %s", method) + formatArgs(args);
            writeLine(s);
        }
    }

    /**
     * Logs a method call with argument values and a text detail block.
     *
     * <pre>
     * METHOD call   METHOD("String Parameter", 9999)
     * ----------  Parameter Detail----------  (optional)
     * detail text
     * ------------------------------------  (optional)
     * </pre>
     */
    public final void logMethodCallDetail(String method, String detail, Object ... args) {
        if (logEnabled) {
            String s = String.format("METHOD call   %s", method) + formatArgs(args);
            if (detailEnabled) {
                String t = "\r\n-----------------Parameter Detail----------------------";
                // A null detail is concatenated as the text "null" between the rules.
                if (detail != null && detail.length() > 0) { t += "\r\n"; }
                s += t + detail + "\r\n-------------------------------------------------------";
            }
            writeLine(s);
        }
    }

    /**
     * Logs a device event notification.
     *
     * <pre>
     * EVENT         EVENT :  VALUE
     * </pre>
     */
    public final void logEvent(String event, int value) {
        if (logEnabled) {
            String s = String.format("EVENT         %s :  ", event) + value;
            writeLine(s);
        }
    }

    /**
     * Logs a device event notification with additional detail.
     *
     * <pre>
     * EVENT         EVENT :  VALUE, DETAIL
     * </pre>
     */
    public final void logEventWithDetail(String event, int value, String detail) {
        if (logEnabled) {
            String s  = String.format("EVENT         %s :  ", event);
            String sv = value + ", " + detail;
            writeLine(s + sv);
        }
    }

    /**
     * Logs a device event notification carrying a byte array.
     *
     * <pre>
     * EVENT         EVENT :  <hex bytes separated by spaces>
     * </pre>
     */
    public final void logEventBytes(String event, byte[] value) {
        if (logEnabled) {
            String s  = String.format("EVENT         %s :  ", event);
            String sv = "";
            if (value != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < value.length; i++) {
                    // Every byte, including the last, is followed by a space, with no line breaks.
                    sb.append(String.format("%02X ", value[i]));
                }
                sv = sb.toString();
            }
            writeLine(s + sv);
        }
    }
}
