/*
 * Lists the class files under com/gartalix in every classpath folder and jar that holds that
 * package, caches their names, and then loads each name to test it for an annotation.
 * findAnnotated depends on classNames, which is synchronized and scans only while the cache is
 * still null; later calls reuse the list, so classes that reach the classpath after the first
 * successful scan are not seen. Names containing '$', which includes nested classes, are never
 * listed.
 */
package com.gartalix.commons.reflect;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes under com.gartalix on the classpath (folders and jars) that carry a registry
 * annotation such as @ADialect, @ADataSource, @ATableOperator or @AGeomDecoder.
 */
public class ClassScanner {
    private static final String ROOT = "com/gartalix";
    /**
     * Fully qualified names from the first successful scan; null until then.
     */
    private static List<String> classNames;

    public static List<Class<?>> findAnnotated(Class<? extends Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        for (String name : classNames()) {
            try {
                // Loading with initialize=false runs no static initialisers just to check for the
                // annotation.
                Class<?> cls = Class.forName(name, false, ClassScanner.class.getClassLoader());
                if (cls.isAnnotationPresent(annotation)) {
                    found.add(cls);
                }
            } catch (Throwable e) {
                // a class whose dependencies are not on the classpath is not a candidate
            }
        }
        return found;
    }

    private static synchronized List<String> classNames() {
        if (classNames != null) {
            return classNames;
        }
        List<String> names = new ArrayList<>();
        try {
            // getResources returns one URL for each classpath root that has a com/gartalix folder,
            // so several jars and folders can all contribute names.
            Enumeration<URL> roots = ClassScanner.class.getClassLoader().getResources(ROOT);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    // All entries of the jar are walked, including those outside the package;
                    // addName drops those.
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        addName(names, entries.nextElement().getName());
                    }
                } else if ("file".equals(url.getProtocol())) {
                    // The URL path percent-encodes characters such as spaces, so it must be
                    // decoded before use as a file path.
                    File dir = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
                    collect(dir, ROOT, names);
                }
            }
        } catch (Exception e) {
            // An exception here skips the assignment below, so the cache stays null and the next
            // call scans again.
            throw new RuntimeException("扫描类路径失败", e);
        }
        classNames = names;
        return names;
    }

    private static void collect(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null when the File is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // path carries the name relative to the classpath root, so the names do not depend
                // on where the folder sits on disk.
                collect(file, path + "/" + file.getName(), names);
            } else {
                addName(names, path + "/" + file.getName());
            }
        }
    }

    private static void addName(List<String> names, String entry) {
        // E.g. "com/gartalix/util/Tool.class" becomes "com.gartalix.util.Tool", while
        // "com/gartalix/util/Tool$1.class" is skipped.
        if (entry.startsWith(ROOT) && entry.endsWith(".class") && !entry.contains("$")) {
            names.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
        }
    }
}
