/*
 * Stand-in for cn.trinea's FileUtils (trinea android-common, not served by the registries here):
 * the file calls ReadFileUtils makes. Text is read and written whole, as it is.
 */
package cn.trinea.android.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {
    public static boolean isFileExist(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    /** The file's text in charsetName, or null when it is missing or unreadable. */
    public static StringBuilder readFile(String filePath, String charsetName) {
        if (!isFileExist(filePath)) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(filePath), charsetName)) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return text;
    }

    /** Replaces the file's text with content in UTF-8, making missing folders; false for no content or a failure. */
    public static boolean writeFile(String filePath, String content) {
        if (content == null || content.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The text after the file name's last dot, or "" when the name has none. */
    public static String getFileExtension(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
