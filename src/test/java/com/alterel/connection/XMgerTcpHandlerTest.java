/*
 * Runs a real XMgerTcpHandler against a loopback ServerSocket that plays the hub, and queues what
 * the handler reports through responseToUser. Setup binds the hub and issues request 1, which is
 * answered with report 2 once the hub accepts. Teardown issues request 15 and closes the hub. The
 * tests send frames with request 4 and read the reports: 8 for a parsed reply, 11 when the hub's
 * close is seen, and 10 when a key finds the socket closed.
 */
package com.alterel.connection;

import static org.junit.Assert.assertEquals;

import com.alterel.bean.XMgerRoom;
import com.alterel.constans.XMgerIRCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The control connection to a hub (here a socket the test plays): frames out, replies in, lost connections. */
@RunWith(RobolectricTestRunner.class)
public class XMgerTcpHandlerTest {
    /**
     * Reports as strings, added by responseToUser and drained by the test with timeouts.
     */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<>();
    private ServerSocket hub;
    private XMgerTcpHandler handler;

    @Before
    public void connect() throws Exception {
        // The handler is given this same address and port, so the hub must be bound before request
        // 1 connects.
        hub = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.5"));
        XMgerRoom room = new XMgerRoom();
        room.setIp("127.0.0.5");
        room.setWifiChanged(false);
        handler = new XMgerTcpHandler(RuntimeEnvironment.getApplication(), room, 8080) {
            @Override
            public void responseToUser(String ip, XMgerMessage msg) {
                // Only packages with what 8 are expanded into command, word count and first data
                // value; every other message becomes its what code, so the assertions compare
                // plain strings.
                if (msg instanceof XMgerPackage && msg.what == 8) {
                    XMgerPackage p = (XMgerPackage) msg;
                    told.add("8 cmd " + p.cmd + " words " + p.len + " first " + p.data[0]);
                } else {
                    told.add(String.valueOf(msg.what));
                }
            }
        };
        handler.processRequest(1, null, 0);
    }

    @After
    public void close() throws Exception {
        handler.processRequest(15, null, 0);
        hub.close();
    }

    /**
     * Returns null after ten seconds without a report, which fails the calling assertEquals
     * instead of hanging.
     */
    private String next() throws InterruptedException {
        return told.poll(10, TimeUnit.SECONDS);
    }

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    @Test
    public void learnReplyIsReadPastBadFrames() throws Exception {
        Socket s = hub.accept();
        assertEquals("2", next());
        // The learn frame for key 0x28, sent with 1 as the last argument where the key presses
        // below pass 0.
        handler.processRequest(4, XMgerIRCode.getIrRecordeOrder((byte) 0x28), 1);
        byte[] frame = new byte[8];
        new DataInputStream(s.getInputStream()).readFully(frame);
        // FF AA, command 03, length 00 01, key byte 28, FF 55: eight bytes, hence the eight-byte
        // buffer.
        assertEquals("FFAA03000128FF55", HEX.formatHex(frame));
        OutputStream out = s.getOutputStream();
        out.write(HEX.parseHex("0055")); // no FF AA head
        out.write(HEX.parseHex("FFAA03000C000100020003000400050006FF55")); // six words: too long
        out.write(HEX.parseHex("FFAA0300020001FF00")); // no FF 55 tail
        out.write(HEX.parseHex("FFAA0300020001FF55"));
        // Only the last write parses: its length 00 02 is one word, 0x0001, giving words 1 and
        // first 1.
        assertEquals("8 cmd 3 words 1 first 1", next());
        // After 300 ms the queue must still be empty, so none of the three bad frames produced a
        // report of its own.
        Thread.sleep(300);
        assertEquals(null, told.poll());
    }

    @Test
    public void hubClosingWhileAReplyIsAwaitedIsReported() throws Exception {
        Socket s = hub.accept();
        assertEquals("2", next());
        handler.processRequest(4, XMgerIRCode.getIrRecordeOrder((byte) 0x28), 1);
        new DataInputStream(s.getInputStream()).readFully(new byte[8]);
        // The hub closes after reading the frame but before replying, and the wait must end with
        // report 11 rather than stay pending.
        s.close();
        assertEquals("11", next());
    }

    @Test
    public void lostConnectionIsReportedThenMadeAgain() throws Exception {
        hub.accept().close();
        assertEquals("2", next());
        String state = null;
        for (int i = 0; i < 10 && state == null; i++) { // the hub's close shows once a write fails
            handler.processRequest(4, XMgerIRCode.getIrOrder((byte) 0x20), 0);
            state = told.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("11", state);
        // The next key finds the socket closed: reported, and the connection is made again.
        handler.processRequest(4, XMgerIRCode.getIrOrder((byte) 0x21), 0);
        assertEquals("10", next());
        // Accepting lets the handler's new connection through, which it reports again with 2.
        hub.accept();
        assertEquals("2", next());
    }
}
