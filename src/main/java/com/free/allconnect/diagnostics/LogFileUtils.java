/*
 * Writes timestamped lines to a single log file in the app cache directory and reads the whole
 * file back. The writer and the reader build the same file path, so readLog sees what writeLog
 * stored.
 */
package com.free.allconnect.diagnostics;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日志
 */
public class LogFileUtils {

    public static void writeLog(String content, boolean append) {
        //写入本地文件
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        long millis = calendar.getTimeInMillis();
        String dateStr = TimeUtils.millis2String(millis, formatter);
        File file = new File(Utils.getApp().getCacheDir(), "ss.log");
        // When append is false, the file is replaced by just this one line.
        FileIOUtils.writeFileFromString(file, dateStr + " " + content + "\n", append);
    }

    public static String readLog() {
        File file = new File(Utils.getApp().getCacheDir(), "ss.log");
        return FileIOUtils.readFile2String(file);
    }
}
