// Stands in for the iLight hub: its Hi-Link Wi-Fi module (AT over HTTP on 80, UDP discovery on 988) and controller (TCP frames on 8080).
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandIns.*;

final class Hub {
    static final String IP = "127.0.0.3";
    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(ISO_8859_1));
    /** Hi-Link settings by AT key (MAC, mode, SSIDs, ...). */
    private static final Properties at = new Properties();
    /** What the controller was last told: light colour, IR keys, VOC linkage, firmware. */
    private static final Map<String, String> ctl = new TreeMap<>();
    /** Every frame the controller received (over TCP or relayed by the server), in hex, oldest first. */
    static final List<String> frames = new CopyOnWriteArrayList<>();

    static void start() throws IOException {
        reset();
        ServerSocket tcp = new ServerSocket(8080, 50, InetAddress.getByName(IP));
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(IP, 988));
        stops.add(() -> { try { tcp.close(); } catch (IOException ignored) { } udp.close(); });
        daemon(() -> { while (true) { Socket s = tcp.accept(); daemon(() -> session(s)); } });
        daemon(() -> {
            byte[] b = new byte[64];
            while (true) {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                if ("HLK".equals(new String(b, 0, p.getLength(), ISO_8859_1))) {
                    byte[] a = ("HLK-RM04 " + at.getProperty("Get_MAC").split(",")[0]).getBytes(ISO_8859_1);
                    udp.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                }
            }
        });
        serve(IP, 80, Hub::http);
    }

    /** Factory state from stubs/data/hub.properties. */
    private static void reset() throws IOException {
        synchronized (at) {
            at.clear();
            ctl.clear();
            try (Reader r = Files.newBufferedReader(DATA.resolve("hub.properties"), ISO_8859_1)) { at.load(r); }
        }
    }

    private static void http(Req r) throws IOException {
        if (!AUTH.equals(r.ex.getRequestHeaders().getFirst("Authorization"))) {
            r.ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"HLK-RM04\"");
            r.html(401, "401 Unauthorized", "");
            return;
        }
        switch (r.path) {
            case "/goform/ser2netconfigAT" -> {
                r.ex.getResponseHeaders().set("Connection", "close");
                r.reply(200, "text/plain", atReply(r));
            }
            case "/cgi-bin/upload.cgi" -> {
                // An ordinary file part, else the device page's form: the bytes right after the UploadFirmwareSubmit disposition line.
                Map<String, Part> parts = r.parts();
                String s = new String(r.body, ISO_8859_1), sub = "name=\"UploadFirmwareSubmit\"\r\n";
                int start = s.indexOf(sub) + sub.length(), end = s.lastIndexOf("\r\n--");
                Part f = parts.values().stream().filter(p -> p.filename() != null && p.data().length > 0).findFirst().orElse(null);
                if (f == null && start >= sub.length() && end > start)
                    f = new Part(parts.values().stream().map(Part::filename).filter(n -> n != null).findFirst().orElse("firmware"), Arrays.copyOfRange(r.body, start, end));
                if (f == null) { r.html(400, "Upload", "<p>No firmware file.</p>"); return; }
                // Only the file name and size are recorded, and nothing is flashed or rebooted
                // although the reply says so, unlike the real module, which writes the image and
                // restarts.
                synchronized (at) { ctl.put("Wi-Fi firmware", f.filename() + ", " + f.data().length + " bytes"); }
                r.html(200, "Upload", "<p>" + esc(f.filename()) + " (" + f.data().length + " bytes) written. Done</p><p>Rebooting...</p>");
            }
            case "/home.asp" -> {
                StringBuilder b = new StringBuilder("<table>");
                synchronized (at) {
                    for (String k : new TreeSet<>(at.stringPropertyNames())) b.append("<tr><td>").append(k).append("</td><td>").append(esc(at.getProperty(k))).append("</td></tr>");
                    ctl.forEach((k, v) -> b.append("<tr><td>").append(k).append("</td><td>").append(esc(v)).append("</td></tr>"));
                }
                r.html(200, "HLK-RM04 " + esc(at.getProperty("RapWIFI").split(",")[0]), b.append("</table>"));
            }
            default -> r.html(404, "404 Not Found", "");
        }
    }

    /** One line per AT pair in the request order: "key=?" is answered "at+key=?value", "key=value" is stored and echoed. */
    private static String atReply(Req r) throws IOException {
        StringBuilder out = new StringBuilder();
        synchronized (at) {
            for (String kv : new String(r.body, UTF_8).trim().split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) continue;
                String k = kv.substring(0, i), v = kv.substring(i + 1);
                if (v.equals("?")) v += k.equals("RBrCurIp") ? r.ex.getLocalAddress().getAddress().getHostAddress() + ",255.255.255.0" : at.getProperty(k, "");
                else if (k.equals("default")) reset();
                else if (!k.equals("reboot") && !k.equals("RCommit")) at.setProperty(k, v);
                out.append("at+").append(k).append('=').append(v).append("\r\n");
            }
        }
        return out.toString();
    }

    /** Reads control/firmware frames FF AA cmd len(2) payload FF 55 and answers those that expect a reply. */
    private static void session(Socket s) throws IOException {
        try (s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            int[] fw = {-1, 0, 0};
            while (true) {
                if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != 0xAA) continue;
                int cmd = in.readUnsignedByte();
                byte[] p = new byte[in.readUnsignedShort()];
                in.readFully(p);
                if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != 0x55) continue;
                int reply = frame(cmd, p, fw);
                if (reply >= 0) out.write(new byte[] {(byte) 0xFF, (byte) 0xAA, (byte) cmd, 0, 2, (byte) (reply >> 8), (byte) reply, (byte) 0xFF, 0x55});
            }
        }
    }

    /**
     * Applies one frame; returns the reply word or -1 for none. fw (null when relayed by the server) holds the firmware transfer:
     * announced length, bytes received, bad packets.
     */
    private static int frame(int cmd, byte[] p, int[] fw) {
        frames.add(String.format("FFAA%02X%04X%sFF55", cmd, p.length, hex(p)));
        synchronized (at) {
            switch (cmd) {
                case 0x01 -> ctl.put("IR key sent", hex(p));
                case 0x02 -> ctl.put("light RGBW (inverted)", hex(p));
                case 0x14 -> ctl.put("VOC linkage", hex(p));
                case 0x03 -> {
                    ctl.merge("IR keys learned", hex(p), (a, b) -> a.contains(b) ? a : a + " " + b);
                    return 1;
                }
                case 0x04 -> {
                    if (fw == null || p.length != 2) return 0xFF;
                    fw[0] = (p[0] & 0xFF) << 8 | p[1] & 0xFF;
                    fw[1] = fw[2] = 0;
                    return 0;
                }
                case 0x05 -> {
                    int n = p.length - 2;
                    if (fw == null || fw[0] < 0 || n < 0 || crc(Arrays.copyOf(p, n)) != ((p[n] & 0xFF) << 8 | p[n + 1] & 0xFF)) {
                        if (fw != null) fw[2]++;
                        return 0xFF;
                    }
                    fw[1] += n;
                    return 0;
                }
                case 0x06 -> {
                    boolean ok = fw != null && fw[0] >= 0 && fw[2] == 0 && (fw[1] & 0xFFFF) == fw[0];
                    // A finished transfer only records its byte count, and no firmware is applied
                    // to the controller.
                    if (ok) ctl.put("controller firmware", fw[1] + " bytes");
                    return ok ? 0 : 0xFF;
                }
                default -> { }
            }
            return -1;
        }
    }

    /** The server's cloud relay: applies a whole frame if it is addressed to this hub's MAC. */
    static boolean relay(String mac, byte[] f) {
        int n = f.length;
        if (!mac.equals(at.getProperty("Get_MAC")) || n < 7 || (f[0] & 0xFF) != 0xFF || (f[1] & 0xFF) != 0xAA
                || ((f[3] & 0xFF) << 8 | f[4] & 0xFF) != n - 7 || (f[n - 2] & 0xFF) != 0xFF || f[n - 1] != 0x55) return false;
        frame(f[2] & 0xFF, Arrays.copyOfRange(f, 5, n - 2), null);
        return true;
    }

    /** CRC-16/ARC (poly 0xA001 reflected, init 0). */
    private static int crc(byte[] b) {
        int c = 0;
        for (byte x : b) {
            c ^= x & 0xFF;
            for (int i = 0; i < 8; i++) c = (c & 1) != 0 ? c >>> 1 ^ 0xA001 : c >>> 1;
        }
        return c;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }
}
