/*
 * Finds the stored data files for one content type. The base folder comes from FileUtil once and
 * is cached in DirPath. Each subfolder whose name contains both the content type and the app key
 * adds its direct entries to the result set.
 */
package com.zendanex.adsdk.datacollect.files;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zendanex.adsdk.utils.FileUtil;
import com.zendanex.adsdk.utils.Util;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class GetAllFileOfType {

    private static File DirPath = null;

    /**
     * View the file of datacollect as a folder
     *
     * @return File
     */
    @SuppressLint("NewApi")
    public static File getDiskFilesDir(Context context) {
        // The directory found for the first context is kept and returned for every later call,
        // whatever context that call passes.
        if(DirPath != null) {
            return DirPath;
        } else {
            DirPath = FileUtil.getFileDir(context, "/koala_ad");
            return DirPath;
        }
    }

    /**
     * Get all the files in the "DirPath" which contains the Content Type and the key
     * return set(file)
     */
    public static Set<File> getAllFileOfType(Context context, String contentType) {
        // 遍历前面创建的文件夹
        File[] fileList = getDiskFilesDir(context).listFiles();

        if (null != fileList) {
            int listLength = fileList.length;
            Set<File> files = new HashSet<>();
            for (int i = 0; i < listLength; i++) {
                String name = fileList[i].getName();

                // Names are matched as substrings, so the type error also matches a folder named
                // for error_preload. Entries of a matching folder are not filtered further, so a
                // nested folder is added as one entry.
                if (fileList[i].isDirectory() && name.contains(contentType)
                        && name.contains(Util.getAppKey(context))) {
                    // 若名字含关键字， 则继续遍历次文件夹
                    File[] itemList = fileList[i].listFiles();
                    if (itemList != null) {
                        for (int j = 0; j < itemList.length; j++) {
                            files.add(itemList[j]);
                        }
                    }
                }
            }
            // Returns an empty set when no folder matches, but null when the base folder cannot be
            // listed.
            return files;
        } else
            return null;
    }

}
