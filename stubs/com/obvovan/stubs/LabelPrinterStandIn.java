/*
 * Stands in for a label printer (the device at the other end of a ptouch connection). It reads the
 * command stream that the label engine stand-in (ShadowJNIWrapper) writes, answers status requests
 * with the status of its configured model, media and error, and writes each received page as a PNG
 * (black dots black), printing one line per job. serve() does the byte handling for one stream,
 * so the Bluetooth and USB printer stand-ins can reuse it; main() serves it on TCP (raw port 9100)
 * on a loopback address. Over the network the engine reads status by SNMP (STATUS_OID): the SNMP
 * agent of the network printer stand-in answers that OID with status(...).
 * Run: java -cp target/classes:target/test-classes:<dependencies> com.obvovan.stubs.LabelPrinterStandIn
 *      [address (127.0.0.1)] [port (9100)] [folder (label-pages)] [model (QL_820NWB)]
 *      [media width mm (62)] [media length mm, 0 = roll (0)] [error bits (0)]
 *
 * The stream: ESC '@' starts a job; ESC 's' asks for the 32-byte status; ESC 'P' width height
 * (4-byte little-endian ints, dots) starts a page; 'G' n (2 bytes little-endian) and n bytes is the
 * next dot row, 8 dots a byte, first dot in the high bit, 1 = black; FF (0x0C) ends a page, SUB
 * (0x1A) ends the last page of the job.
 * The status: byte 0 0x80, byte 1 its length (32), byte 4 the model code (PrinterInfo.Model id),
 * byte 8 error bits (NO_MEDIA, END_OF_MEDIA, OVERHEAT, other bits other errors), byte 9 error bits
 * (NO_SD_CARD, UNSUPPORTED_OPTION, other bits other errors), byte 10 media width in mm, byte 11
 * media type (0 none, 1 roll, 2 labels), byte 17 media length in mm.
 */
package com.obvovan.stubs;

import com.obvovan.ptouch.sdk.PrinterInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class LabelPrinterStandIn {
    public static final String STATUS_OID = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.8.0";
    public static final int STATUS_SIZE = 32;
    public static final int ESC = 0x1b, INIT = '@', STATUS_REQUEST = 's', PAGE = 'P', ROW = 'G', PAGE_END = 0x0c, JOB_END = 0x1a;
    public static final int MEDIA_NONE = 0, MEDIA_ROLL = 1, MEDIA_LABELS = 2;
    /** Error bits: the low byte is status byte 8, the high byte status byte 9. */
    public static final int NO_MEDIA = 0x01, END_OF_MEDIA = 0x02, OVERHEAT = 0x08, NO_SD_CARD = 0x0200, UNSUPPORTED_OPTION = 0x0400;

    private static final AtomicInteger JOBS = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9100;
        File folder = new File(args.length > 2 ? args[2] : "label-pages");
        PrinterInfo.Model model = PrinterInfo.Model.valueOf(args.length > 3 ? args[3] : "QL_820NWB");
        int width = args.length > 4 ? Integer.parseInt(args[4]) : 62;
        int length = args.length > 5 ? Integer.parseInt(args[5]) : 0;
        int errors = args.length > 6 ? Integer.decode(args[6]) : 0;
        ServerSocket server = start(address, port, folder, status(model, width, length, errors));
        System.out.println("label printer " + model + " on " + address + ":" + server.getLocalPort() + ", pages in " + folder);
    }

    /**
     * The status a printer of this model with this media (width 0: none) and these errors gives.
     */
    public static byte[] status(PrinterInfo.Model model, int mediaWidthMm, int mediaLengthMm, int errorBits) {
        byte[] status = new byte[STATUS_SIZE];
        status[0] = (byte) 0x80;
        status[1] = STATUS_SIZE;
        status[4] = (byte) model.getId();
        status[8] = (byte) errorBits;
        status[9] = (byte) (errorBits >> 8);
        status[10] = (byte) mediaWidthMm;
        status[11] = (byte) (mediaWidthMm == 0 ? MEDIA_NONE : mediaLengthMm == 0 ? MEDIA_ROLL : MEDIA_LABELS);
        status[17] = (byte) mediaLengthMm;
        return status;
    }

    /**
     * Serves the stream on TCP in a thread of its own, one connection at a time; close the returned
     * socket to stop.
     */
    public static ServerSocket start(String address, int port, File folder, byte[] status) throws IOException {
        folder.mkdirs();
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket.getInputStream(), socket.getOutputStream(), status, folder);
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        System.out.println("label printer: " + e);
                    }
                }
            }
        }, "label printer " + port);
        thread.start();
        return server;
    }

    /**
     * Reads commands until the stream ends.
     *
     * @return the PNG files written
     */
    public static List<File> serve(InputStream input, OutputStream output, byte[] status, File folder) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(input));
        List<File> written = new ArrayList<>();
        List<File> job = new ArrayList<>();
        int jobNumber = 0;
        BufferedImage page = null;
        int row = 0;
        while (true) {
            int command = in.read();
            if (command < 0) {
                break;
            }
            if (command == ESC) {
                int c = in.readUnsignedByte();
                if (c == INIT) {
                    jobNumber = JOBS.incrementAndGet();
                } else if (c == STATUS_REQUEST) {
                    output.write(status);
                    output.flush();
                } else if (c == PAGE) {
                    int width = Integer.reverseBytes(in.readInt());
                    int height = Integer.reverseBytes(in.readInt());
                    page = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
                    Graphics2D graphics = page.createGraphics();
                    graphics.setColor(Color.WHITE);
                    graphics.fillRect(0, 0, width, height);
                    graphics.dispose();
                    row = 0;
                }
            } else if (command == ROW && page != null) {
                byte[] dots = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(dots);
                for (int x = 0; x < page.getWidth() && x / 8 < dots.length && row < page.getHeight(); x++) {
                    if ((dots[x / 8] & (0x80 >> (x % 8))) != 0) {
                        page.setRGB(x, row, 0);
                    }
                }
                row++;
            } else if ((command == PAGE_END || command == JOB_END) && page != null) {
                File file = new File(folder, "job" + jobNumber + "-page" + (job.size() + 1) + ".png");
                ImageIO.write(page, "png", file);
                job.add(file);
                page = null;
                if (command == JOB_END) {
                    report(jobNumber, job, "");
                    written.addAll(job);
                    job.clear();
                }
            }
        }
        if (!job.isEmpty()) {
            report(jobNumber, job, " (connection closed before the job's end)");
            written.addAll(job);
        }
        return written;
    }

    private static void report(int jobNumber, List<File> pages, String note) throws IOException {
        StringBuilder line = new StringBuilder("label printer: job " + jobNumber + ", " + pages.size() + " page(s):");
        for (File file : pages) {
            BufferedImage image = ImageIO.read(file);
            line.append(' ').append(file.getPath()).append(" (").append(image.getWidth()).append('x').append(image.getHeight()).append(')');
        }
        System.out.println(line + note);
    }
}
