/*
 * Plays the controller side of the firmware update over a loopback socket. run writes a seeded
 * random image to the cache file, starts the update, reads every frame the app sends and answers
 * the n-th with the n-th scripted reply. Frames are kept in order and status callbacks go into
 * events, so each test compares both once the app hangs up. The first test traces a 1100-byte
 * image through a start frame, three data packets and an end frame. The second shows that a
 * refused or malformed reply stops the exchange and reports fail.
 */
package com.alterel.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.alterel.constans.XMgerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** The controller's firmware exchange (§2.4): how the image is cut into framed packets with their CRC, and how replies are judged. */
@RunWith(RobolectricTestRunner.class)
public class XMgerFirewareUpdateTest {
    /**
     * Holds the progress, success and fail callbacks in arrival order as strings such as "50%".
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Every frame the app sent, in order, filled only by run on the test thread.
     */
    private final List<byte[]> frames = new ArrayList<byte[]>();
    private byte[] image;

    /**
     * Builds a reply: FF AA, the command, a zero byte and a one-byte length (so at most 255
     * payload bytes), the payload, then FF 55; reply(0x04, 0, 0) is FF AA 04 00 02 00 00 FF 55,
     * nine bytes.
     */
    private static byte[] reply(int cmd, int... bytes) {
        byte[] r = new byte[bytes.length + 7];
        r[0] = (byte) 0xFF;
        r[1] = (byte) 0xAA;
        r[2] = (byte) cmd;
        r[4] = (byte) bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            r[5 + i] = (byte) bytes[i];
        }
        r[r.length - 2] = (byte) 0xFF;
        r[r.length - 1] = 0x55;
        return r;
    }

    /** Updates a controller that keeps every frame it gets and answers the n-th with replies[n], until the app hangs up. */
    private File run(int size, byte[]... replies) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File bin = new File(XMgerConstants.getCachePath(), "RENLERIX.bin");
        image = new byte[size];
        // Seeding with size makes the image the same on every run for a given size.
        new Random(size).nextBytes(image);
        FileOutputStream f = new FileOutputStream(bin);
        f.write(image);
        f.close();
        // Port 0 lets the system pick a free port; only one connection is ever accepted, so a
        // backlog of 1 is enough.
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.5"));
        XMgerFirewareUpdate update = new XMgerFirewareUpdate("127.0.0.5", peer.getLocalPort());
        update.setUpdateStatus(new XMgerFirewareUpdate.UpdateStatus() {
            public void updateProgress(int progress) { events.add(progress + "%"); }
            public void updateSuccess() { events.add("success"); }
            public void updateFail() { events.add("fail"); }
        });
        // Started before accept, so the app's connect waits in the backlog until the test takes
        // it.
        update.execute();
        Socket s = peer.accept();
        // A stalled exchange ends the test with a timeout after 20 seconds instead of blocking it
        // forever.
        s.setSoTimeout(20000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        try {
            while (true) {
                byte[] head = new byte[5];
                in.readFully(head);
                // A frame's size is its big-endian two-byte length at indexes 3 and 4 plus seven
                // bytes of head, command, length and tail; a full data packet with length 512 is
                // 519 bytes.
                byte[] frame = Arrays.copyOf(head, 7 + ((head[3] & 0xFF) << 8 | head[4] & 0xFF));
                in.readFully(frame, 5, frame.length - 5);
                // The reply is written before the frame is stored, so frames.size() is the index
                // of the frame being answered; frames beyond the script get no reply.
                if (frames.size() < replies.length) {
                    s.getOutputStream().write(replies[frames.size()]);
                }
                frames.add(frame);
            }
        } catch (EOFException hungUp) {
            // End of stream means the app closed its side, which is how every run ends.
            s.close();
            peer.close();
        }
        // Waits up to one second (20 × 50 ms) for the app to delete the image file, then returns
        // the file so callers can check whether it is gone.
        for (int i = 0; i < 20 && bin.exists(); i++) {
            Thread.sleep(50);
        }
        return bin;
    }

    @Test
    public void imageGoesInPacketsOf510BytesWithCrc() throws Exception {
        assertEquals(0xBB3D, XMgerFirewareUpdate.cyg_crc16("123456789".getBytes())); // CRC-16/ARC
        // A frame of another command before the start's reply is passed over.
        byte[] otherThenStart = Arrays.copyOf(reply(0x01, 0, 1), 18);
        // reply(0x01, 0, 1) fills bytes 0 to 8 of the 18-byte buffer, and the 04 reply is copied
        // into bytes 9 to 17, all sent in one write.
        System.arraycopy(reply(0x04, 0, 0), 0, otherThenStart, 9, 9);
        // At 510 bytes per packet, 1100 bytes gives packets of 510, 510 and 80, so five frames
        // with the start and end and five scripted replies.
        File bin = run(1100, otherThenStart, reply(0x05, 0, 0), reply(0x05, 0, 0), reply(0x05, 0, 0), reply(0x06, 0, 0));
        assertEquals(Arrays.asList("0%", "50%", "success"), events);
        assertEquals(5, frames.size());
        // The start frame carries the image size as a big-endian word: 0x04 0x4C is 4 × 256 + 76 =
        // 1100.
        assertArrayEquals(reply(0x04, 0x04, 0x4C), frames.get(0)); // 1100 bytes
        for (int p = 0; p < 3; p++) {
            // Packet p covers image bytes p × 510 up to the smaller of p × 510 + 510 and 1100; for
            // p = 2 that is 1020 to 1100, 80 bytes.
            byte[] frame = frames.get(p + 1), data = Arrays.copyOfRange(image, p * 510, Math.min(1100, p * 510 + 510));
            assertEquals(0x05, frame[2]);
            // The length word counts the data plus its two CRC bytes: 512 for the full packets and
            // 82 for the last.
            assertEquals(data.length + 2, (frame[3] & 0xFF) << 8 | frame[4] & 0xFF);
            assertArrayEquals(data, Arrays.copyOfRange(frame, 5, 5 + data.length));
            int crc = XMgerFirewareUpdate.cyg_crc16(data);
            // The CRC goes high byte first, right before the FF 55 tail.
            assertArrayEquals(new byte[] { (byte) (crc >> 8), (byte) crc, (byte) 0xFF, 0x55 },
                    Arrays.copyOfRange(frame, frame.length - 4, frame.length));
        }
        // The end frame has command 06 and no payload.
        assertArrayEquals(reply(0x06), frames.get(4));
        assertFalse(bin.exists());
    }

    @Test
    public void refusedOrShortRepliesFailTheUpdate() throws Exception {
        // A 00 FF word on the start reply counts as refused: nothing follows the start frame.
        run(100, reply(0x04, 0x00, 0xFF)); // start refused
        assertEquals(Arrays.asList("fail"), events);
        assertEquals(1, frames.size());
        events.clear();
        frames.clear();
        // reply(0x04) has a zero length byte and no payload, and the missing word fails just as a
        // refusal does.
        run(100, reply(0x04)); // a reply without its word
        assertEquals(Arrays.asList("fail"), events);
        assertEquals(1, frames.size());
        events.clear();
        frames.clear();
        // 600 bytes needs two packets, but none follows the refused first one; the image file is
        // removed on this failure too.
        File bin = run(600, reply(0x04, 0, 0), reply(0x05, 0x00, 0xFF)); // first packet refused: no more packets
        assertEquals(Arrays.asList("0%", "fail"), events);
        assertEquals(2, frames.size());
        assertFalse(bin.exists());
        // The second packet answered by no frame, or by a frame without its FF 55 tail: the first packet's reply does not stand in.
        byte[] noTail = reply(0x05, 0, 0);
        noTail[noTail.length - 1] = 0;
        // { 0 } is a single byte and no frame at all, while noTail is a full 05 reply with its
        // last byte zeroed; either one answering the second packet stops the exchange after the
        // start and two packets.
        for (byte[] broken : new byte[][] { { 0 }, noTail }) {
            events.clear();
            frames.clear();
            run(1100, reply(0x04, 0, 0), reply(0x05, 0, 0), broken, reply(0x05, 0, 0), reply(0x06, 0, 0));
            assertEquals(Arrays.asList("0%", "50%", "fail"), events);
            assertEquals(3, frames.size());
        }
    }
}
