package com.syrazo.pdf.utils;

import java.io.File;

public class FileUtils {

    /**
     * In bytes; 0 for a file that does not exist.
     */
    public static long getFileSize(File file) {
        return file.length();
    }
}
