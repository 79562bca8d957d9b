package com.gartalix.commons.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * The names of the files (not folders) directly inside a folder; empty when it can't be listed.
     */
    public static List<String> getFiles(String path) {
        List<String> files = new ArrayList<>();
        File[] children = new File(path).listFiles(File::isFile);
        if (children != null) {
            for (File child : children) {
                files.add(child.getName());
            }
        }
        return files;
    }

    public static boolean delFile(String path) {
        return new File(path).delete();
    }
}
