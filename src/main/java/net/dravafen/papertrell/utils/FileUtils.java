/*
 * File helpers for the current book's storage: building a path under the base directory, checking
 * that a regular file exists, and copying a stream into a file.
 */
package net.dravafen.papertrell.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class FileUtils {

    /**
     * Where the current book keeps a file: PAPYRUS_BASE_DIRECTORY/CURRENT_BOOK_ID/name.
     */
    public static String getSDCardPathOf(String name) {
        return PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + name;
    }

    public static boolean fileExists(String path) {
        // A directory at the path counts as absent, and null gives false instead of throwing.
        return path != null && new File(path).isFile();
    }

    /**
     * Writes the stream to path, creating its folders, and closes the stream.
     */
    public static void writeToSDCard(InputStream inputStream, String path) {
        File file = new File(path);
        // Missing folders are created first so that FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, read);
            }
            // The input is closed only after a full copy. On a read or write error it stays open
            // and the error is only printed, not rethrown, while the output is always closed by
            // try-with-resources.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
