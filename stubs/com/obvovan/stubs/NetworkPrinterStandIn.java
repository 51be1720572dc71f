/*
 * Stands in for network printers (devices that can't be had here), on this machine's loopback
 * addresses only. Each printer identity has its own address and answers:
 * - SNMP v1 GET/GETNEXT on UDP (standin.snmpPort [161]) from its own MIB: model name, MACs,
 *   serial, node name, location and the Printer-MIB values the office printer's capability
 *   queries read. A request to the broadcast address (standin.broadcast [127.0.0.1]: where
 *   the SDK setting com.obvovan.sdk.network.broadcast points) is answered by every identity, each from
 *   its own address, as printers answer a broadcast;
 * - raw TCP (standin.rawPort [9100]) and LPD TCP (standin.lpdPort [515]) sinks that keep each job's
 *   bytes in a file of standin.dir [target/standin-jobs] and print one line per job;
 * - HTTP (standin.httpPort [80]) serving a placeholder printer icon at /icons/device-icons-128.png.
 * Identities: an office printer (mono laser, PCL) on standin.office [127.0.0.2] and a network label
 * printer (QL-820NWB, 62 mm roll) on standin.label [127.0.0.3], whose raw port is served by
 * LabelPrinterStandIn (pages kept as PNG files) and whose SNMP agent answers its status OID.
 * Settings are system properties (defaults in brackets); the SDK asks the standard ports, so a run
 * on other ports serves other clients only. Binding ports below 1024 needs root.
 * Run: mvn -q test-compile && java -cp target/classes:target/test-classes com.obvovan.stubs.NetworkPrinterStandIn
 */
package com.obvovan.stubs;

import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnInteger;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObjectId;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetworkPrinterStandIn implements Closeable {

    /** One printer: its address, MIB, and whether this program sinks its print ports. */
    public static class Identity {
        public final String name;
        public final InetAddress address;
        public final Map<String, AsnObject> mib = new TreeMap<>(NetworkPrinterStandIn::compareOids);
        /** Set for a label printer: LabelPrinterStandIn serves its raw port with this status. */
        public byte[] labelStatus;

        public Identity(String name, String address, String model, String mac, String serial,
                        String nodeName, String location) throws IOException {
            this.name = name;
            this.address = InetAddress.getByName(address);
            if (!this.address.isLoopbackAddress()) {
                throw new IOException("stand-in printers live on loopback addresses only: " + address);
            }
            mib.put("1.3.6.1.2.1.25.3.2.1.3.1", new AsnOctets(model));
            mib.put("1.3.6.1.2.1.2.2.1.6.1", new AsnOctets(hex(mac)));
            mib.put("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0", new AsnOctets(serial));
            mib.put("1.3.6.1.4.1.1240.2.3.4.1.1.0", new AsnOctets(nodeName));
            mib.put("1.3.6.1.2.1.1.6.0", new AsnOctets(location));
        }

        public Identity put(String oid, AsnObject value) {
            mib.put(oid, value);
            return this;
        }
    }

    /** A monochrome laser office printer that takes PCL and duplexes, with a Wi-Fi Direct MAC. */
    public static Identity office(String address) throws IOException {
        return new Identity("office", address, "Brother MFC-X100 series", "008077000102", "STANDIN0001",
                "BRNSTANDIN01", "Office stand-in")
                .put("1.3.6.1.2.1.2.2.1.6.2", new AsnOctets(hex("0a8077000102")))
                // Printer-MIB: marker technology electrophotographicLaser(4), one colorant (mono)
                .put("1.3.6.1.2.1.43.10.2.1.2.1.1", new AsnInteger(4))
                .put("1.3.6.1.2.1.43.10.2.1.6.1.1", new AsnInteger(1))
                // interpreters (page description languages)
                .put("1.3.6.1.2.1.43.15.1.1.5.1.1", new AsnOctets("PJL"))
                .put("1.3.6.1.2.1.43.15.1.1.5.1.2", new AsnOctets("PCL 6"))
                // media path: largest medium in micrometres(4), legal 215900 x 355600; simplex(5)
                // and long-edge duplex(3) paths
                .put("1.3.6.1.2.1.43.13.4.1.3.1.1", new AsnInteger(4))
                .put("1.3.6.1.2.1.43.13.4.1.5.1.1", new AsnInteger(355600))
                .put("1.3.6.1.2.1.43.13.4.1.6.1.1", new AsnInteger(215900))
                .put("1.3.6.1.2.1.43.13.4.1.9.1.1", new AsnInteger(5))
                .put("1.3.6.1.2.1.43.13.4.1.9.1.2", new AsnInteger(3))
                // inputs: names and media types
                .put("1.3.6.1.2.1.43.8.2.1.13.1.1", new AsnOctets("Tray1"))
                .put("1.3.6.1.2.1.43.8.2.1.13.1.2", new AsnOctets("MP Tray"))
                .put("1.3.6.1.2.1.43.8.2.1.21.1.1", new AsnOctets("stationery"))
                .put("1.3.6.1.2.1.43.8.2.1.21.1.2", new AsnOctets("stationery"));
    }

    /** A network label printer with a 62 mm roll loaded. */
    public static Identity label(String address) throws IOException {
        Identity identity = new Identity("label", address, "Brother QL-820NWB", "008077000103", "STANDIN0002",
                "BRNSTANDIN02", "Label stand-in");
        identity.labelStatus = LabelPrinterStandIn.status(PrinterInfo.Model.QL_820NWB, 62, 0, 0);
        return identity.put(LabelPrinterStandIn.STATUS_OID, new AsnOctets(identity.labelStatus));
    }

    private final File folder;
    private final List<Identity> identities;
    private final List<Closeable> open = new ArrayList<>();
    private final List<File> jobs = Collections.synchronizedList(new ArrayList<>());
    private int jobCount = 0;

    public NetworkPrinterStandIn(File folder, InetAddress broadcast, int snmpPort, int rawPort, int lpdPort,
                                 int httpPort, Identity... identities) throws IOException {
        this.folder = folder;
        this.identities = List.of(identities);
        folder.mkdirs();
        try {
            List<DatagramSocket> agents = new ArrayList<>();
            for (Identity identity : identities) {
                DatagramSocket agent = new DatagramSocket(new InetSocketAddress(identity.address, snmpPort));
                open.add(agent);
                agents.add(agent);
                daemon(() -> serveSnmp(agent, Collections.singletonList(identity), Collections.singletonList(agent)));
                if (identity.labelStatus != null) {
                    open.add(LabelPrinterStandIn.start(identity.address.getHostAddress(), rawPort,
                            new File(folder, identity.name), identity.labelStatus));
                } else {
                    sink(identity, rawPort, false);
                    sink(identity, lpdPort, true);
                }
                HttpServer http = HttpServer.create(new InetSocketAddress(identity.address, httpPort), 0);
                http.createContext("/icons/device-icons-128.png", exchange -> {
                    byte[] icon = icon();
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, icon.length);
                    exchange.getResponseBody().write(icon);
                    exchange.close();
                });
                http.start();
                open.add(() -> http.stop(0));
            }
            if (!this.identities.stream().anyMatch(i -> i.address.equals(broadcast))) {
                DatagramSocket relay = new DatagramSocket(new InetSocketAddress(broadcast, snmpPort));
                open.add(relay);
                daemon(() -> serveSnmp(relay, this.identities, agents));
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /** The files of the jobs received so far, in arrival order. */
    public List<File> jobs() {
        return new ArrayList<>(jobs);
    }

    @Override
    public void close() {
        for (Closeable closeable : open) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers each request on socket for every identity, each from its own agent socket. */
    private void serveSnmp(DatagramSocket socket, List<Identity> answering, List<DatagramSocket> agents) {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                boolean next = false;
                SnmpResult request = SnmpClient.decodeMessage(packet.getData(), packet.getLength(), SnmpClient.GET_REQUEST);
                if (request == null) {
                    next = true;
                    request = SnmpClient.decodeMessage(packet.getData(), packet.getLength(), SnmpClient.GET_NEXT_REQUEST);
                }
                if (request == null) {
                    continue;
                }
                for (int i = 0; i < answering.size(); i++) {
                    byte[] answer = answer(answering.get(i).mib, request, next);
                    agents.get(i).send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The response: each asked value (GET) or the next one (GETNEXT), or noSuchName(2). */
    private static byte[] answer(Map<String, AsnObject> mib, SnmpResult request, boolean next) {
        ByteArrayOutputStream varbinds = new ByteArrayOutputStream();
        int errorIndex = 0;
        for (int i = 0; i < request.results.length && errorIndex == 0; i++) {
            String oid = request.results[i].getOid().getValue();
            Map.Entry<String, AsnObject> entry = null;
            if (next) {
                entry = ((TreeMap<String, AsnObject>) mib).higherEntry(oid);
            } else if (mib.containsKey(oid)) {
                entry = Map.entry(oid, mib.get(oid));
            }
            if (entry == null) {
                errorIndex = i + 1;
                break;
            }
            varbinds.writeBytes(AsnObject.encode(AsnObject.SEQUENCE,
                    concat(new AsnObjectId(entry.getKey()).encode(), entry.getValue().encode())));
        }
        if (errorIndex != 0) {
            varbinds.reset();
            for (Varbind varbind : request.results) {
                varbinds.writeBytes(AsnObject.encode(AsnObject.SEQUENCE,
                        concat(varbind.getOid().encode(), new byte[]{AsnObject.NULL, 0})));
            }
        }
        return SnmpClient.encodeMessage(SnmpClient.GET_RESPONSE, request.requestId, errorIndex == 0 ? 0 : 2,
                errorIndex, varbinds.toByteArray());
    }

    private void sink(Identity identity, int port, boolean lpd) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(identity.address, port));
        open.add(server);
        daemon(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    byte[] data = lpd ? receiveLpd(socket) : socket.getInputStream().readAllBytes();
                    if (data != null) {
                        store(identity, lpd ? "lpd" : "raw", data);
                    }
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        });
    }

    /**
     * RFC 1179 "receive a printer job": acknowledges each command and returns the data file.
     */
    private static byte[] receiveLpd(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        if (in.read() != 2) {
            return null;
        }
        readLine(in);
        out.write(0);
        byte[] data = null;
        int command;
        while ((command = in.read()) == 2 || command == 3) {
            int count = Integer.parseInt(readLine(in).split(" ")[0]);
            out.write(0);
            byte[] file = new byte[count];
            in.readFully(file);
            in.read();
            out.write(0);
            if (command == 3) {
                data = file;
            }
        }
        return data;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            line.append((char) c);
        }
        return line.toString();
    }

    private synchronized void store(Identity identity, String port, byte[] data) throws IOException {
        File file = new File(folder, identity.name + "-" + (++jobCount) + ".prn");
        Files.write(file.toPath(), data);
        jobs.add(file);
        System.out.println("stand-in " + identity.name + " (" + identity.address.getHostAddress() + ") "
                + port + " job " + jobCount + ": " + data.length + " bytes -> " + file);
    }

    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(16, 48, 96, 48);
        g.setColor(Color.WHITE);
        g.fillRect(32, 16, 64, 40);
        g.fillRect(32, 84, 64, 28);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "network-printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] hex(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static int compareOids(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }

    private static int setting(String name, int value) {
        return Integer.getInteger("standin." + name, value);
    }

    public static void main(String[] args) throws Exception {
        NetworkPrinterStandIn standIn = new NetworkPrinterStandIn(
                new File(System.getProperty("standin.dir", "target/standin-jobs")),
                InetAddress.getByName(System.getProperty("standin.broadcast", "127.0.0.1")),
                setting("snmpPort", 161), setting("rawPort", 9100), setting("lpdPort", 515), setting("httpPort", 80),
                office(System.getProperty("standin.office", "127.0.0.2")),
                label(System.getProperty("standin.label", "127.0.0.3")));
        for (Identity identity : standIn.identities) {
            System.out.println("stand-in " + identity.name + " printer "
                    + identity.mib.get("1.3.6.1.2.1.25.3.2.1.3.1") + " on " + identity.address.getHostAddress());
        }
        Thread.currentThread().join();
    }
}
