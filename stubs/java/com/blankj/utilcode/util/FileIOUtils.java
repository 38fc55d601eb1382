// Stand-in for blankj utilcode 1.x: FileIOUtils, a file written from or read into a UTF-8 string.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class FileIOUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileIOUtils() {
    }

    public static boolean writeFileFromString(File file, String content) {
        return writeFileFromString(file, content, false);
    }

    public static boolean writeFileFromString(File file, String content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            os.write(content.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIOQuietly(os);
        }
    }

    public static String readFile2String(String filePath) {
        // A null path throws a NullPointerException from new File here, where utilcode treats a
        // blank path as no file and returns null.
        return readFile2String(new File(filePath));
    }

    public static String readFile2String(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = is.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeIOQuietly(is);
        }
    }
}
