/*
 * Static file helpers that turn failures into IOExceptions named after the method, attaching the
 * cause where one was thrown; the delete helpers swallow every failure instead. Moves are plain
 * renames, and reads and writes use the platform default charset unless a charset name is given.
 */
package com.obvovan.bflog.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    /**
     * Depth-first, because a directory can be deleted only after its children; any exception
     * silently stops the walk and leaves the rest in place.
     */
    public static void deleteRecursively(File fileOrDir) {
        if (fileOrDir == null) return;

        try {
            if (fileOrDir.isDirectory()) {
                for (File child : fileOrDir.listFiles()) {
                    deleteRecursively(child);
                }
            }
            fileOrDir.delete();
        } catch (Exception e) {}
    }

    /**
     * A null file throws NullPointerException, which is caught, and the boolean result of delete
     * is ignored.
     */
    public static void deleteQuietly(File file) {
        try {
            file.delete();
        } catch (Exception e) {}
    }

    /**
     * Throws when either argument is null, the source does not exist or the rename fails; the
     * move itself is a rename.
     */
    public static void moveFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null || destFile == null || !srcFile.exists()) {
            throw new IOException("moveFile");
        }

        try {
            if (!srcFile.renameTo(destFile)) {
                throw new IOException("moveFile");
            }
        } catch (Exception e) {
            // The IOException thrown inside the try lands here as well, so every rename failure
            // reaches the caller wrapped with a cause.
            throw new IOException("moveFile", e);
        }
    }

    /**
     * Keeps the source's name, so moving a/log.txt into b gives b/log.txt.
     */
    public static void moveFileToDirectory(File src, File destDir) throws IOException {
        if (src == null || destDir == null || !src.exists()) {
            throw new IOException("moveFileToDirectory");
        }

        try {
            // A missing destDir is created; a failed mkdirs throws, and the catch below wraps it.
            if (!destDir.exists() && !destDir.mkdirs()) {
                throw new IOException("moveFileToDirectory");
            } else {
                FileUtils.moveFile(src, new File(destDir, src.getName()));
            }
        } catch (Exception e) {
            throw new IOException("moveFileToDirectory", e);
        }
    }

    public static String readFileToString(File file) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("readFileToString");
        }

        try {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                // Reads in 4 KB chunks into an in-memory buffer that holds the whole file.
                byte[] buffer = new byte[(int) (4 * 1024)];
                int size;

                // read blocks until at least one byte arrives or returns -1 at end of file, so the
                // loop ends only at end of file.
                while ((size = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    outputStream.write(buffer, 0, size);
                }

                return new String(outputStream.toByteArray(), Charset.defaultCharset());
            } finally {
                // Both streams are closed even when reading throws.
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            throw new IOException("readFileToString", e);
        }
    }

    /**
     * Returns a raw List holding each line as a String, without terminators.
     */
    public static List readLines(File file) throws IOException {
        return readLinesWithCharset(file, Charset.defaultCharset().name());
    }

    /**
     * An empty file gives an empty list, a final line without a terminator is still returned, and
     * an unknown charset name surfaces as the wrapped IOException.
     */
    public static List readLinesWithCharset(File file, String charsetName) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("readLines");
        }

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));

            try {
                ArrayList lines = new ArrayList();

                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    lines.add(line);
                }

                return lines;
            } finally {
                br.close();
            }
        } catch (Exception e) {
            throw new IOException("readLines", e);
        }
    }

    public static void writeStringToFile(File file, String data) throws IOException {
        if (file == null || data == null) {
            throw new IOException("writeStringToFile");
        }

        try {
            // Truncates an existing file or creates a new one, but the parent directory must
            // already exist.
            FileOutputStream outputStream = new FileOutputStream(file, false);

            try {
                outputStream.write(data.getBytes(Charset.defaultCharset()));
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            throw new IOException("writeStringToFile", e);
        }
    }
}
