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

    public static void init(Context paramContext) {
        try {
            writeEnabled = paramContext.getResources().getBoolean(R.bool.logger_write);
            printEnabled = paramContext.getResources().getBoolean(R.bool.logger_print);

            if(writeEnabled){
                if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    writeEnabled = false;
                }else{
                    String filePath = paramContext.getExternalCacheDir().getPath()
                            + File.separator + "logger";

                    File log = new File(filePath, "app.log");
                    if (!log.exists()) {
                        log.getParentFile().mkdirs();
                        log.createNewFile();
                    }

                    if (fileWriter == null)
                        fileWriter = new FileWriter(log, true);

                    if(bufferedWriter == null)
                        bufferedWriter = new BufferedWriter(fileWriter);
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", "init logger error!!!!! \n stop write log file!!!!!", e);
            writeEnabled = false;
            close();
        }
    }

    public static void close(){
        writeEnabled = false;
        closeQuietly(fileWriter);
        closeQuietly(bufferedWriter);
        fileWriter = null;
        bufferedWriter = null;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e){
            e.printStackTrace();
            writeEnabled = false;
        }
    }

    public static void logDebug(String paramString1) {
        printDebug("DEBUG", paramString1);
    }

    public static void logError(String paramString1) {
        printError("ERROR", paramString1);
    }

    public static void logErrorWithThrowable(String paramString1, Throwable paramThrowable) {
        logThrowable("ERROR", paramString1, paramThrowable);
    }

    public static void logInfo(String paramString1, String paramString2) {
        if (printEnabled)
            Log.i(paramString1, paramString2 != null ? paramString2 : "log text be null!!!!!");
        logToFile(paramString1, paramString2);
    }

    public static void logThrowable(String paramString1, String paramString2, Throwable paramThrowable) {
        if(printEnabled)
            Log.e(paramString1, paramString2 != null ? paramString2 : "log text be null!!!!!", paramThrowable);
        if(writeEnabled)
            writeLineWithThrowable(paramString1, paramString2, paramThrowable);
    }

    public static void printDebug(String paramString1, String paramString2) {
        if(printEnabled)
            Log.d(paramString1, paramString2 != null ? paramString2 : "log text be null!!!!!");
        logToFile(paramString1, paramString2);
    }

    public static void printWarning(String paramString1, String paramString2) {
        if (printEnabled)
            Log.w(paramString1, paramString2 != null ? paramString2 : "log text be null!!!!!");
        logToFile(paramString1, paramString2);
    }

    public static void printError(String paramString1, String paramString2) {
        if (printEnabled)
            Log.e(paramString1, paramString2 != null ? paramString2 : "log text be null!!!!!");
        logToFile(paramString1, paramString2);
    }

    private static void logToFile(String paramString1, String paramString2) {
        if (writeEnabled)
            writeLine(paramString1, paramString2 != null ? paramString2 : "log text be null!!!!!");
    }

    private static String logFormat = "[%s][%s] [%s]";
    private static String dateFormat = "yyyy-MM-dd kk:mm:ss";

    private static FileWriter fileWriter;
    private static BufferedWriter bufferedWriter;

    private static boolean printEnabled;
    private static boolean writeEnabled;

    public static void writeLine(String paramString1, String paramString2) {
        if(paramString2 == null) return;

        String str = String.format(logFormat,
                new Object[]{DateFormat.format(dateFormat, System.currentTimeMillis()).toString(),
                        paramString1,
                        paramString2});

        try {
            bufferedWriter.write(str);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            fileWriter.flush();
        } catch (Exception e) {
            Log.e("ERROR", "write log error!!! \n stop write!!!!!!! ", e);
            writeEnabled = false;
        }
    }

    public static void writeLineWithThrowable(String paramString1, String paramString2, Throwable paramThrowable) {
        if(paramString2 == null)
            paramString2 = "";

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        paramThrowable.printStackTrace(printWriter);
        String str1 = stringWriter.getBuffer().toString();

        String str2 = String.format(logFormat,
                new Object[]{DateFormat.format(dateFormat, System.currentTimeMillis()).toString(),
                        paramString1,
                        paramString2 + "\r\n" + str1});

        try {
            bufferedWriter.write(str2);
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
