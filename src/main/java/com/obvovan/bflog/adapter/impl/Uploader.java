/*
 * Sends the log files of a directory to a server as one gzip file in a multipart POST. upload
 * pings the ping URL, moves the plain files into a subdirectory named after the current thread id,
 * joins them into a .gz with the IP placeholder replaced, and posts it with a clientId form field
 * to the file URL. The URLs come from "branalytics.baseUrl" in BfLogger.properties at
 * construction; if that read throws, they stay null, new URL throws inside pingServer's try, and
 * upload does nothing. clientIp is shared state: pingServer fills it from the response's Host
 * header and gzipFiles writes it into every line.
 */
package com.obvovan.bflog.adapter.impl;

import android.util.Log;

import com.obvovan.bflog.adapter.interfaces.IUploader;
import com.obvovan.bflog.adapter.utils.AdaptedResourceUtils;
import com.obvovan.bflog.utils.FileUtils;
import com.obvovan.bflog.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class Uploader implements IUploader {
    /**
     * Created once when the class loads, so the property file is read a single time.
     */
    public static final Uploader instance;

    public String baseUrl;
    public String fileUploadUrl;
    public String pingUrl;

    public String clientIp;

    static {
        instance = new Uploader();
    }

    public Uploader() {
        try {
            baseUrl = AdaptedResourceUtils.readProperty("BfLogger.properties", "branalytics.baseUrl");
            // The base value is concatenated directly, so it must end with "/" for "file/" and
            // "ping/" to form path segments.
            fileUploadUrl = baseUrl + "file/";
            pingUrl = baseUrl + "ping/";
        } catch (IOException e) {
            Log.w("bflog.uploader", "Couldn't read property file to get URL");
        }
    }

    public static Uploader getInstance() {
        return instance;
    }

    @Override
    public void upload(File targetDirectory) {

        // When the ping fails nothing is staged, so the files stay in targetDirectory.
        if(!pingServer()) {
            return;
        }

        try {
            File tempFilesDir = stageFiles(targetDirectory);
            // This listing is taken before the .gz exists, so the archive is never in tempFiles
            // and is not moved back; it is removed along with tempFilesDir.
            File[] tempFiles = tempFilesDir.listFiles();

            File gzipFile = gzipFiles(tempFiles);

            boolean uploaded = false;
            if(gzipFile != null) {
                if(gzipFile.exists()) {
                    uploaded = uploadFile(gzipFile);
                }
            }

            // A failed upload moves the staged logs back, so the next upload sends them.
            if (!uploaded) {
                for (File f : tempFiles) FileUtils.moveFileToDirectory(f, targetDirectory);
            }
            // Runs only if nothing threw.
            FileUtils.deleteRecursively(tempFilesDir);
        } catch (Exception ex) {
            // Exceptions are logged, not rethrown, and the thread subdirectory stays as it is at
            // that point.
            Log.w("bflog.uploader", "Failure in uploading target log files");
        }
    }

    public final File gzipFiles(File[] targetFiles) throws IOException {
        // With an empty array, index 0 throws and the exception reaches upload's catch. The
        // archive is named after the first file and lands beside it in the staging directory.
        File gzipFile = new File(targetFiles[0].getPath() + ".gz");

        if(clientIp == null) {
            // The field, not a local, is set, so later pingServer calls keep "Unknown", because
            // they fill clientIp only when it is null or empty.
            clientIp = "Unknown";
        }

        GZIPOutputStream out = null;
        BufferedReader br = null;

        try {
            out = new GZIPOutputStream(new FileOutputStream(gzipFile));

            for (File targetFile : targetFiles) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are read as UTF-8 and rewritten with CRLF endings. Example: with
                    // clientIp "x", a line "a ____IP_ADDRESS_FOR_REPLACEMENT____" becomes "a x"
                    // followed by "\r\n".
                    line = line.replace("____IP_ADDRESS_FOR_REPLACEMENT____", clientIp);
                    out.write(line.getBytes("UTF-8"));
                    out.write("\r\n".getBytes());
                }

                // Each reader is closed per file; the finally block closes the last reader again
                // in case an exception stopped a loop pass.
                br.close();
            }

        } finally {
            IOUtils.closeQuietly(br);
            // Closing the gzip stream writes its trailer, so the archive is complete only after
            // this.
            IOUtils.closeQuietly(out);
        }

        return gzipFile;
    }

    public final String buildFilePart(String fieldKey, File file, String boundary) {
        String filePart = "";

        filePart += String.format("--%s\r\n", boundary);
        // Only the part header is built here; uploadFile streams the file bytes right after it.
        filePart += String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n", fieldKey, file.getName());
        filePart += "Content-Type: application/gzip\r\n\r\n";

        return filePart;
    }

    public final String buildEndBoundary(String boundary) {
        // The leading CRLF ends the file content before the closing delimiter.
        return String.format("\r\n--%s--\r\n", boundary);
    }

    public final String buildFormFields(String boundary, Map options) {
        StringBuilder formParts = new StringBuilder();
        // Each entry becomes one part. Example: boundary B and {clientId: abc} give
        // "--B\r\nContent-Disposition: form-data; name=\"clientId\"\r\n\r\nabc\r\n".
        Iterator iterator = options.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            formParts.append(String.format("--%s\r\n", boundary));
            formParts.append(String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n", entry.getKey()));
            formParts.append(String.format("%s\r\n", entry.getValue()));
        }

        return formParts.toString();
    }


    public final boolean pingServer() {

        try {

            // The request is sent before the network check, so the check does not stop it from
            // being attempted.
            HttpURLConnection connection = (HttpURLConnection)new URL(pingUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            boolean networkAvailable = BfloggerBridge.isNetworkAvailable();
            // Short-circuiting means getResponseCode is read only when a network is available; the
            // result is true only with a network and a 200 answer.
            boolean connectionAvailable = networkAvailable && connection.getResponseCode() == 200;

            if (!networkAvailable || !connectionAvailable) {
                Log.d("bflog.uploader", "Connection is not available");
                return false;
            }

            if (clientIp == null || clientIp.isEmpty()) {
                // Filled only while clientIp is null or empty, so the first successful ping fixes
                // the value.
                clientIp = connection.getHeaderField("Host");
            }

            return true;
        } catch(Exception e) {
            Log.w("bflog.uploader", "Exception in pinging to server");
        }

        return false;
    }

    public final File stageFiles(File targetDirectory) throws IOException {

        // listFiles returns null when the path is not a readable directory, which makes the loop
        // throw into upload's catch.
        File[] files = targetDirectory.listFiles();

        // The subdirectory is named by thread id. Example: thread 42 stages into
        // targetDirectory/42.
        File tempFilesDir = new File(targetDirectory.getPath(), String.valueOf(Thread.currentThread().getId()));

        for(File f : files) {
            // Only plain files are moved, so the staging directory and any other subdirectories
            // stay put.
            if(!tempFilesDir.equals(f) && f.isDirectory() == false) {
                FileUtils.moveFileToDirectory(f, tempFilesDir);
            }
        }

        return tempFilesDir;
    }

    /**
     * @return true when the server answered 200
     */
    public final boolean uploadFile(File file) {

        try {

            String fieldKey = "file";

            long msNow = new Date().getTime();
            // The current time in milliseconds makes the boundary differ between uploads.
            String boundary = "BrBFLoggerBoundary" + msNow;

            // getInstance may build the terminal properties on its first call, before the request
            // is opened.
            Map options = Collections.singletonMap("clientId", ClientController.getInstance().getClientId());

            String form = buildFormFields(boundary, options);

            byte[] formBytes = form.getBytes(Charset.forName("utf8"));
            byte[] filePartBytes = buildFilePart(fieldKey, file, boundary).getBytes(Charset.forName("utf8"));
            byte[] endBoundaryBytes = buildEndBoundary(boundary).getBytes(Charset.forName("utf8"));

            HttpURLConnection urlConnection = (HttpURLConnection)new URL(fileUploadUrl).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // The body goes out as form fields, then the file part header, then the raw gzip
            // bytes, then the end boundary.
            urlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            FileInputStream fis = null;
            OutputStream os = null;
            try {
                fis = new FileInputStream(file);
                os = urlConnection.getOutputStream();

                os.write(formBytes);
                os.write(filePartBytes);

                byte[] buff = new byte[1024];
                int trans;
                // read returns -1 at end of file; each pass copies up to 1024 bytes.
                while ((trans = fis.read(buff, 0, 1024)) >= 0) {
                    os.write(buff, 0, trans);
                }
                os.write(endBoundaryBytes);
                // The stream is closed before the response code is read, so the whole body has
                // been sent first.
                os.close();

                // A non-200 response is logged and counts as a failure; upload keeps the logs.
                if(urlConnection.getResponseCode() != 200){
                    Log.w("bflog.uploader", "upload file failed");
                    return false;
                }
                return true;
            } finally {
                IOUtils.closeQuietly(fis);
                IOUtils.closeQuietly(os);
                urlConnection.disconnect();
            }

        } catch (IOException e) {
            // I/O failures and any other exception both end in the final false.
            e.printStackTrace();
            Log.w("bflog.uploader", "upload file is not available");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
