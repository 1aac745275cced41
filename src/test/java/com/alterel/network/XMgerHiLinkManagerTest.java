/*
 * Tests XMgerHiLinkManager against a fake module: a ServerSocket on a free loopback port, served
 * by a thread that captures one request into the request future and then writes a canned reply.
 * Each test calls answer before its manager call, because answer both starts that thread and opens
 * the manager's connection. The tests compare the exact request bytes and check how replies turn
 * into keyed values, a MAC and a reset result.
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alterel.bean.XMgerRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The Hi-Link module's AT requests as written on the socket, and how the replies are read. */
@RunWith(RobolectricTestRunner.class)
public class XMgerHiLinkManagerTest {
    /**
     * Bound to port 0 so the OS picks a free port, which is read back through getLocalPort.
     */
    private final ServerSocket module;
    /**
     * Completed with the raw request text, or exceptionally if the server thread fails, so
     * request.get() rethrows that failure in the test thread.
     */
    private final CompletableFuture<String> request = new CompletableFuture<>();
    private final XMgerHiLinkManager manager = new XMgerHiLinkManager();

    /** A module on a loopback port that reads one request and answers the given reply, then closes. */
    public XMgerHiLinkManagerTest() throws Exception {
        module = new ServerSocket(0);
    }

    private void answer(String reply) {
        new Thread(() -> {
            try (Socket s = module.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                while (!got.toString("UTF-8").matches("(?s).*\r\n\r\n.*\r\n\r\n")) got.write(in.read());
                request.complete(got.toString("UTF-8"));
                s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                request.completeExceptionally(e);
            }
        }).start();
        // The connection can succeed even if the thread has not reached accept yet, because the
        // socket is already bound and listening.
        assertTrue(manager.createConnection("127.0.0.1", module.getLocalPort()));
    }

    @Test
    public void infoRequestAndItsReplyReadKeyByKeyInOrder() throws Exception {
        answer("HTTP/1.1 200 OK\r\n\r\nat+Get_MAC=? AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0 \r\nat+ROperMode=?9\r\nat+RapWIFI=?XYY_40F1,wpa2_aes,12345678\r\n"
                + "at+RstaWIFI=?Home,wpa2_aes,homepw\r\nat+RBrCurIp=?192.168.1.23,255.255.255.0\r\nat+ROperMode=?0\r\n");
        Map<String, String> info = manager.getHwInfo();
        String body = "Get_MAC=?&RapWIFI=?&RstaWIFI=?&RBrCurIp=?&ROperMode=?";
        // Content-Length is body.length() here; it equals the byte count only because this body is
        // ASCII.
        assertEquals("POST /goform/ser2netconfigAT HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: keep-alive\r\nAuthorization: Basic YWRtaW46YWRtaW4=\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body + "\r\n\r\n", request.get());
        assertEquals("AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0", info.get("at+Get_MAC=?"));
        assertEquals("XYY_40F1,wpa2_aes,12345678", info.get("at+RapWIFI=?"));
        assertEquals("Home,wpa2_aes,homepw", info.get("at+RstaWIFI=?"));
        assertEquals("192.168.1.23,255.255.255.0", info.get("at+RBrCurIp=?"));
        // The first ROperMode line, with 9, comes before keys looked up earlier, so the expected 0
        // comes from the later line.
        assertEquals("0", info.get("at+ROperMode=?")); // a key is looked for only after the ones before it
        manager.closeConnection();
    }

    @Test
    public void routerWithAChineseNameIsSentWhole() throws Exception {
        answer("at+RCommit=1\r\n");
        XMgerRoom room = new XMgerRoom();
        room.setRouteSSID("我的家");
        room.setRouteCapability("wpa2_aes");
        room.setRoutePwd("homepw");
        room.setiLightSSID("XYY_40F1");
        room.setiLightPwd("12345678");
        assertTrue(manager.switchMode(room));
        String body = manager.getAtOrderByRoom(room);
        // The three-character SSID takes 9 bytes in UTF-8, so matching the byte length shows that
        // Content-Length counts bytes, not chars.
        assertTrue(request.get().endsWith("Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body + "\r\n\r\n"));
        manager.closeConnection();
    }

    @Test
    public void macMissingFromTheReplyIsNull() throws Exception {
        answer("at+ROperMode=?3\r\n");
        assertNull(manager.getMAC());
        // A single key is sent with no '&'.
        assertTrue(request.get().endsWith("\r\n\r\nGet_MAC=?\r\n\r\n"));
    }

    @Test
    public void factoryResetNeedsTheRebootLine() throws Exception {
        answer("at+default=1\r\n");
        // The reply confirms only default=1, so the missing reboot line makes the reset fail.
        assertFalse(manager.factoryReset());
        assertTrue(request.get().endsWith("\r\n\r\ndefault=1&reboot=1\r\n\r\n"));
    }

    @Test
    public void factoryResetConfirmedByTheRebootLine() throws Exception {
        answer("at+default=1\r\nat+reboot=1\r\n");
        assertTrue(manager.factoryReset());
    }
}
