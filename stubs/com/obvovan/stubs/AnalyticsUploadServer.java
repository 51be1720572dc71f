/*
 * Stands in for the analytics upload server that the bflog Uploader sends to (branalytics.baseUrl in
 * src/main/assets/BfLogger.properties). Listens on loopback only.
 * GET .../ping/ answers 200 with the caller's address in a Host header, which the Uploader takes as the
 * client IP; POST .../file/ takes the multipart upload and keeps, for upload N, N.clientId and N.log
 * (the un-gzipped lines) in its folder, printing one line per upload.
 * Run: java -cp target/test-classes com.obvovan.stubs.AnalyticsUploadServer [port] [folder]
 */
package com.obvovan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AnalyticsUploadServer {
    private final HttpServer server;
    private final File folder;

    public AnalyticsUploadServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        if (exchange.getRequestMethod().equals("GET") && path.endsWith("/ping/")) {
            exchange.getResponseHeaders().set("Host", exchange.getRemoteAddress().getAddress().getHostAddress());
            status = 200;
        } else if (exchange.getRequestMethod().equals("POST") && path.endsWith("/file/")) {
            status = store(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes()) ? 200 : 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Splits the multipart body at its boundary; each part is headers, a blank line, content, CRLF. */
    private synchronized boolean store(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String clientId = null, fileName = null;
        byte[] gzip = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd), content = part.substring(headEnd + 4, part.length() - 2);
            if (head.contains("name=\"clientId\"")) {
                clientId = content;
            } else if (head.contains("name=\"file\"")) {
                fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                gzip = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (clientId == null || gzip == null) return false;
        byte[] lines = new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes();
        int n = folder.list((dir, name) -> name.endsWith(".log")).length + 1;
        Files.write(new File(folder, n + ".clientId").toPath(), clientId.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, n + ".log").toPath(), lines);
        System.out.printf("upload %d: %s from client %s, %d lines -> %s%n", n, fileName, clientId,
                new String(lines, StandardCharsets.UTF_8).split("\r\n").length, new File(folder, n + ".log"));
        return true;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        File folder = new File(args.length > 1 ? args[1] : "target/analytics-uploads");
        new AnalyticsUploadServer(port, folder);
        System.out.println("analytics upload stand-in on http://127.0.0.1:" + port + "/, uploads in " + folder);
    }
}
