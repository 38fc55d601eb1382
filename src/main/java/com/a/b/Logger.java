/*
 * Mirrors log messages to Android Logcat and can also append them to a text file under the app's
 * external cache directory. init reads two boolean resources that switch the two outputs on or
 * off. When file output is on and external storage is mounted, init opens an appending FileWriter
 * wrapped in a BufferedWriter, both held in static fields. Each logging method prints to Logcat
 * when printing is enabled, then hands the message to the file path, which formats one timestamped
 * entry and flushes it at once. A failure while opening or writing turns file output off until
 * init succeeds again.
 */
package com.a.b;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.drarilia.barandovpn.R;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

    /**
     * Must run before any logging, because until then both flags are false and every call does
     * nothing. Calling it again keeps the existing writers, since each one is created only when
     * its field is null.
     */
    public static void init(Context context) {
        try {
            writeEnabled = context.getResources().getBoolean(R.bool.logger_write);
            printEnabled = context.getResources().getBoolean(R.bool.logger_print);

            if(writeEnabled){
                // Without mounted external storage the file cannot be written, so file output is
                // dropped silently and Logcat output stays as configured.
                if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    writeEnabled = false;
                }else{
                    // Entries go to logger/app.log inside the external cache directory, and
                    // missing parent folders are created before the file.
                    String filePath = context.getExternalCacheDir().getPath()
                            + File.separator + "logger";

                    File log = new File(filePath, "app.log");
                    if (!log.exists()) {
                        log.getParentFile().mkdirs();
                        log.createNewFile();
                    }

                    // The true argument opens the file in append mode, so entries from earlier
                    // runs are kept.
                    if (fileWriter == null)
                        fileWriter = new FileWriter(log, true);

                    if(bufferedWriter == null)
                        bufferedWriter = new BufferedWriter(fileWriter);
                }
            }
        } catch (Exception e) {
            // Any exception while opening, such as an I/O error, leaves Logcat output working and
            // closes whatever writer was already opened.
            Log.e("ERROR", "init logger error!!!!! \n stop write log file!!!!!", e);
            writeEnabled = false;
            close();
        }
    }

    /**
     * Clears writeEnabled first so later log calls skip the file; init must be called again to
     * reopen it.
     */
    public static void close(){
        writeEnabled = false;
        closeQuietly(fileWriter);
        closeQuietly(bufferedWriter);
        fileWriter = null;
        bufferedWriter = null;
    }

    /**
     * A null argument throws inside the try and is caught, so close does no harm when init never
     * opened the writers; any failure here also disables file output.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e){
            e.printStackTrace();
            writeEnabled = false;
        }
    }

    public static void logDebug(String message) {
        printDebug("DEBUG", message);
    }

    public static void logError(String message) {
        printError("ERROR", message);
    }

    public static void logErrorWithThrowable(String message, Throwable throwable) {
        logThrowable("ERROR", message, throwable);
    }

    /**
     * A null message is logged as a fixed placeholder text in both Logcat and the file.
     */
    public static void logInfo(String tag, String message) {
        if (printEnabled)
            Log.i(tag, message != null ? message : "log text be null!!!!!");
        logToFile(tag, message);
    }

    /**
     * When file output is on, throwable must be non-null, because writeLineWithThrowable calls
     * printStackTrace on it outside its try block.
     */
    public static void logThrowable(String tag, String message, Throwable throwable) {
        if(printEnabled)
            Log.e(tag, message != null ? message : "log text be null!!!!!", throwable);
        if(writeEnabled)
            writeLineWithThrowable(tag, message, throwable);
    }

    public static void printDebug(String tag, String message) {
        if(printEnabled)
            Log.d(tag, message != null ? message : "log text be null!!!!!");
        logToFile(tag, message);
    }

    public static void printWarning(String tag, String message) {
        if (printEnabled)
            Log.w(tag, message != null ? message : "log text be null!!!!!");
        logToFile(tag, message);
    }

    public static void printError(String tag, String message) {
        if (printEnabled)
            Log.e(tag, message != null ? message : "log text be null!!!!!");
        logToFile(tag, message);
    }

    private static void logToFile(String tag, String message) {
        if (writeEnabled)
            writeLine(tag, message != null ? message : "log text be null!!!!!");
    }

    /**
     * Slots are time, tag and message, so an entry reads like [<timestamp>][Ping] [ping: ...].
     */
    private static String logFormat = "[%s][%s] [%s]";
    private static String dateFormat = "yyyy-MM-dd kk:mm:ss";

    private static FileWriter fileWriter;
    private static BufferedWriter bufferedWriter;

    private static boolean printEnabled;
    /**
     * Both flags are static and start false; init sets them from resources, and any open or write
     * failure clears writeEnabled.
     */
    private static boolean writeEnabled;

    public static void writeLine(String tag, String message) {
        // logToFile already replaces null with a placeholder, so this early return only matters
        // for direct callers.
        if(message == null) return;

        String line = String.format(logFormat,
                new Object[]{DateFormat.format(dateFormat, System.currentTimeMillis()).toString(),
                        tag,
                        message});

        try {
            bufferedWriter.write(line);
            bufferedWriter.newLine();
            // Flushing after every entry puts each line in the file at once, so it survives if the
            // process dies. A failure here, including null writers when init never opened them,
            // stops further writes but leaves the writers open.
            bufferedWriter.flush();
            fileWriter.flush();
        } catch (Exception e) {
            Log.e("ERROR", "write log error!!! \n stop write!!!!!!! ", e);
            writeEnabled = false;
        }
    }

    public static void writeLineWithThrowable(String tag, String message, Throwable throwable) {
        // A null message becomes empty so the entry still carries the stack trace.
        if(message == null)
            message = "";

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        String stackTrace = stringWriter.getBuffer().toString();

        // Message and stack trace are joined with CRLF, so one entry spans several file lines
        // under a single timestamp prefix.
        String line = String.format(logFormat,
                new Object[]{DateFormat.format(dateFormat, System.currentTimeMillis()).toString(),
                        tag,
                        message + "\r\n" + stackTrace});

        try {
            bufferedWriter.write(line);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            fileWriter.flush();
        } catch (Exception e) {
            Log.e("ERROR", "write log error!!!!! \n stop write!!!!! ", e);
            writeEnabled = false;
        } finally {
            closeQuietly(stringWriter);
            closeQuietly(printWriter);
        }
    }
}
