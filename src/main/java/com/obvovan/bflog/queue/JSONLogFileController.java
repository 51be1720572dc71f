/*
 * Appends log entries to a live file in the given directory, one JSON object per CRLF-terminated
 * line. The file is rotated into a "ready" subdirectory under a UTC timestamp suffix when it holds
 * maxEntries lines or when rotate is called, and that directory is then passed to the uploader.
 * Archives whose last write is older than maxAgeMillis are deleted at construction and on each
 * rotation. The entry count is seeded from the file's line count on the first write. A writer is
 * opened and closed around each entry, under the instance lock.
 */
package com.obvovan.bflog.queue;

import com.obvovan.bflog.adapter.impl.Uploader;
import com.obvovan.bflog.adapter.interfaces.IUploader;
import com.obvovan.bflog.utils.FileUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class JSONLogFileController {
    public final File logFile;
    public final String directory;
    public final String fileName;
    public final long maxEntries;
    public final long maxAgeMillis;

    public final SimpleDateFormat timestampFormat;
    public final ObjectMapper mapper = new ObjectMapper();
    public FileWriter writer;
    /**
     * Null until the first write; rotate and clearAll reset it to 0.
     */
    public Integer entryCount;
    public final IUploader uploader = Uploader.getInstance();

    public JSONLogFileController(String directory, String fileName, long maxEntries, long maxAgeMillis) {
        this.directory = directory;
        this.fileName = fileName;
        this.maxAgeMillis = maxAgeMillis;
        this.maxEntries = maxEntries;

        // Seventeen fixed-width digits from year down to milliseconds, so archive names sort by
        // creation time; UTC keeps them independent of the device zone.
        this.timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        this.timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Runs before logFile is assigned, which is possible because it uses only directory and
        // maxAgeMillis; it also creates the ready directory.
        deleteExpiredFiles();
        // Stops writeValue from closing the FileWriter, so the line separator can still be written
        // after the JSON.
        mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        this.logFile = createLogFile();
    }

    public void write(Map<String, String> logData) throws IOException {
        synchronized (this) {
            if (entryCount == null) {
                // Entries left in the file by an earlier run count toward maxEntries.
                entryCount = logFile.exists() ? FileUtils.readLines(logFile).size() : 0;
            }
            rotateIfFull();
            openWriter();
            try {
                mapper.writeValue(writer, logData);
                writer.write("\r\n");
                // Counted only after the JSON and the separator are both written.
                entryCount++;
            } finally {
                // Closing after each entry flushes it to disk and leaves no writer open between
                // writes.
                closeWriter();
            }
        }
    }

    public final void rotateIfFull() throws IOException {
        if (entryCount >= maxEntries) {
            rotate();
        }
    }

    public void clearAll() {
        FileUtils.deleteQuietly(logFile);
        entryCount = 0;

        File readyDir = getReadyDirectory();
        for (File file : readyDir.listFiles()) {
            FileUtils.deleteQuietly(file);
        }
    }

    public final void closeWriter() throws IOException {
        Writer writer = this.writer;
        if (writer != null) writer.close();
    }

    public final void deleteExpiredFiles() {
        File readyDir = getReadyDirectory();

        // Age comes from each file's last-modified time, which a rename leaves unchanged.
        for (File file : readyDir.listFiles()) {
            if (isExpired(file)) {
                file.delete();
            }
        }
    }

    public void rotate() throws IOException {
        deleteExpiredFiles();

        File archiveFile = createArchiveFile();
        // The live file is moved only when it exists, so waiting archives are still uploaded.
        if (logFile.exists()) FileUtils.moveFile(logFile, archiveFile);
        // Reset even when no live file existed, since the next write starts a fresh file.
        entryCount = 0;

        // Passes the whole directory, so every archive still in it is handed to the uploader, not
        // only the one just created.
        uploader.upload(getReadyDirectory());
    }

    public final File createLogFile() {
        return new File(directory, fileName);
    }

    public final File createArchiveFile() {
        File readyDirectory = getReadyDirectory();
        return new File(readyDirectory.getPath(), String.format("%s.%s", fileName, timestampFormat.format(new Date())));
    }

    public final File getReadyDirectory() {
        File readyDir = new File(directory, "ready");
        // Created on demand, so the listing and archive creation find the directory in place.
        if (!readyDir.exists()) readyDir.mkdirs();
        return readyDir;
    }

    public final boolean isExpired(File file) {
        long diff = System.currentTimeMillis() - file.lastModified();
        // A file exactly maxAgeMillis old is kept; a missing file has lastModified 0 and so counts
        // as expired.
        return diff > this.maxAgeMillis;
    }

    public final void openWriter() throws IOException {
        if (!this.logFile.exists()) {
            // Parent directories are created first, so createNewFile does not fail when the
            // directory is missing.
            this.logFile.getParentFile().mkdirs();
            this.logFile.createNewFile();
        }
        // Append mode keeps earlier entries; each call replaces the writer field, so closeWriter
        // must follow before the next open.
        this.writer = new FileWriter(this.logFile, true);
    }
}
