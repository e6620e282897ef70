/*
 * Small file helpers: read or write a whole text file, read a UTF-8 stream into a string, check
 * existence, delete recursively and create a file with its parent folders. writeCurrentPkg stores
 * this app's package name and an open or close state as JSON in a hidden file at the root of
 * external storage, and getFilePath gives that path only when the storage is mounted.
 */
package com.zalrara.batterymodule.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class FileUtils {
    /**
     * The only values writeCurrentPkg accepts for its state; any other int makes it return without
     * writing.
     */
    public static final int OPEN = 0;
    public static final int CLOSE = 1;
    private static final String FILE_NAME = ".lock_screen";


    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null only for a null context or path; if opening or reading fails, the error is
     * printed and an empty string is returned. Bytes are read in 1024-byte chunks and decoded with
     * the platform default charset.
     */
    public static String readStringFromFile(Context context, String filePath) {
        if (context == null || filePath == null) {
            return null;
        }
        FileInputStream fis = null;
        String str = "";
        try {
            fis = new FileInputStream(filePath);
            byte[] buff = new byte[1024];
            StringBuilder sb = new StringBuilder("");
            int hasRead;
            while ((hasRead = fis.read(buff)) > 0) {
                sb.append(new String(buff, 0, hasRead));
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static void writeStringToFile(String filePath, String str) {
        FileWriter writer = null;
        try {
            // false truncates any existing content. Errors are printed and swallowed, so callers
            // cannot tell whether the write happened.
            writer = new FileWriter(filePath, false);
            writer.write(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * readLine strips line endings and the lines are joined with nothing between them, so "a\nb"
     * comes back as "ab"; the stream passed in is closed here.
     */
    public static String getStringFromInputStream(InputStream is) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String readLine;
        StringBuffer sb = new StringBuffer("");
        try {
            while ((readLine = br.readLine()) != null) {

                sb.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();

    }

    /**
     * Returns false for a null or empty path and also when the check throws.
     */
    public static boolean fileIsExists(String strFile) {
        boolean isExists = false;
        if (!TextUtils.isEmpty(strFile)) {
            try {
                File f = new File(strFile);
                if (f.exists()) {
                    isExists = true;

                }
            } catch (Exception e) {

            }
        }
        return isExists;
    }

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, leaving
     * the rest; the result is that of deleting dir itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    public static String getFilePath() {
        // Returns an empty string when external storage is not mounted; a write to that path fails
        // inside writeStringToFile and is only printed.
        return isSDCardMounted() ? Environment.getExternalStorageDirectory() + File.separator + FILE_NAME : "";
    }

    public static void writeCurrentPkg(Context context, int isOpen){
        if(context == null || (isOpen != OPEN && isOpen != CLOSE)){
            return;
        }
        try {
            JSONObject jb = new JSONObject();
            jb.put("isOpen", isOpen);
            jb.put("pkgName", context.getPackageName());
            String filePath = getFilePath();
            writeStringToFile(filePath,jb.toString());
        }catch (Exception e){
        }
    }

    /**
     * Returns false for an empty name, an existing file or a path ending in the separator, and
     * also when missing parent folders cannot be created; otherwise the result comes from
     * createNewFile.
     */
    public static boolean createFile(String destFileName) {
        if (TextUtils.isEmpty(destFileName)) {
            return false;
        }
        File file = new File(destFileName);
        if (file.exists()) {
            return false;
        }
        if (destFileName.endsWith(File.separator)) {
            return false;
        }
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }
        boolean r = false;
        try {
            r = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r;
    }
}
