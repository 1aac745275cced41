/*
 * Uploads a binary file from the directory that XMgerConstants.getCachePath() returns to a device
 * over TCP on a background thread, reporting to an optional UpdateStatus listener. execute starts
 * the thread, which opens the file and socket, puts the socket streams in the out and read fields,
 * and runs handStart, a three-second pause, writeData and handOver, each only after the one before
 * succeeded. Each step sends frames wrapped in 0xFF 0xAA and 0xFF 0x55, then calls recv until a
 * reply with the same command code arrives, read from the cmd and data fields recv fills.
 * Afterwards the streams and socket close and the file is deleted.
 */
package com.alterel.connection;

import android.os.Environment;
import android.util.Log;

import com.alterel.constans.XMgerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One instance holds one target address and one set of stream and reply fields, so two execute
 * calls running at once on the same instance would share out, read, cmd and data.
 */
public class XMgerFirewareUpdate {
	private String ip;
	private int port;

	/**
	 * Only stores the address; no connection is made until the thread started by execute runs.
	 */
	public XMgerFirewareUpdate(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Optional listener; null means no callbacks, and every call site checks for null before
	 * calling it.
	 */
	private UpdateStatus updateStatus;

	/**
	 * When driven through execute, every callback runs on the worker thread, not the caller's
	 * thread; updateFail can still follow updateSuccess if the final handOver exchange fails.
	 */
	public interface UpdateStatus {
		public void updateProgress(int progress);

		public void updateSuccess();

		public void updateFail();
	}

	public void setUpdateStatus(UpdateStatus updateStatus) {
		this.updateStatus = updateStatus;
	}

	/** 执行升级操作 */
	public void execute() throws Exception {
		// Returns as soon as the thread is started; failures inside the thread are caught there
		// and reach the caller only through updateFail, not as an exception thrown from this
		// method.
		new Thread("FirewareUpdate Thread") {
			/** 读取升级二进制文件 */
			FileInputStream in = null;
			/** 升级bin文件 */
			File updateFile = null;
			// Held as fields of the thread so the finally block can close and delete whatever was
			// opened before a failure.
			Socket socket = null;

			@Override
			public void run() {
				try {
					// If external storage is not mounted, nothing is opened and the thread ends
					// without calling any listener method.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						/** 获取二进制SD卡文件全路径 */
						String sdCardFile = new StringBuilder(String.valueOf(XMgerConstants
								.getCachePath())).append(File.separator)
								.append("RENLERIX.bin").toString();
						// If the file does not exist, the FileInputStream constructor throws
						// FileNotFoundException, which the catch block below turns into
						// updateFail.
						updateFile = new File(sdCardFile);
						if (updateFile != null) {
							/** 读取升级二进制文件 */
							in = new FileInputStream(updateFile);
							// A refused or unreachable connection throws here and is likewise
							// reported through the catch block.
							socket = new Socket(ip, port);
							socket.setKeepAlive(true);
							/** 设置30秒超时 */
							socket.setSoTimeout(30 * 1000);
							// These are the fields that handStart, writeData, handOver and recv
							// use, so those methods work only after this point. With the 30-second
							// timeout, a device that stops answering makes a read throw
							// SocketTimeoutException, handled below as a failure.
							out = socket.getOutputStream();
							read = socket.getInputStream();
							Log.d("update", "------------开始升级-------------");
							// The size is sent in the start frame and decides how writeData splits
							// the file; a 2000-byte file gives 3 full 510-byte frames and a
							// 470-byte last one.
							int len = (int) updateFile.length();
							/** 开始握手 */
							if (handStart(len)) {
								// Waits three seconds between the start acknowledgement and the
								// first data frame. handOver runs only when writeData returned
								// true, and its own result is not checked here.
								sleep(3000);
								/** 写数据 */
								if (writeData(in, len)) {
									/** 握手结束 */
									handOver(len);
									Log.d("update", "------------升级结束-------------");
								}
							}
						}
					}
				} catch (Exception e) {
					// Catches thrown errors only, such as file, connect, timeout and stream
					// failures. Refusals the helpers detect have already called updateFail and
					// returned false without throwing.
					System.out.println(e.toString());
					if (null != updateStatus)
						updateStatus.updateFail();
				} finally {
					// Runs after success and failure alike, so the binary file is deleted either
					// way.
					try {
						if (read != null)
							read.close();
						if (out != null)
							out.close();
						if (socket != null)
							socket.close();
						if (in != null)
							in.close();
						if (updateFile != null)
							updateFile.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Socket streams assigned by the worker thread; every send and every recv goes through them.
	 */
	OutputStream out;
	InputStream read;
	/**
	 * Command code and 16-bit words of the most recent frame read by recv. cmd is 0 after a recv
	 * that returned false, so a failed read never counts as the previous frame's reply.
	 */
	int cmd;
	/**
	 * Words of the last frame whose header recv read; a new array replaces it on each frame, and
	 * senders treat a first word of 0xFF as a refusal.
	 */
	int[] data;
	/** 接收包数据个数 */
	int dataLen = 0;

	/** 开始握手 */
	public boolean handStart(int length) throws IOException {
		// Sends the start frame: header 0xFF 0xAA, command 0x04, a two-byte length of 0x0002, the
		// file size high byte then low byte, and trailer 0xFF 0x55. For a 1300-byte file (0x0514)
		// the size bytes are 0x05 and 0x14. Returns true only when a command-4 reply arrives whose
		// first word is not 0xFF; otherwise updateFail is called and false returned.
		boolean flag = false;
		int length_code1 = (length >> 8) & 0xff;
		int length_code2 = (length) & 0xff;
		out.write(0xFF);
		out.write(0xAA);
		out.write(0x04);
		out.write(0x00);
		out.write(0x02);
		out.write(length_code1);
		out.write(length_code2);
		out.write(0xff);
		out.write(0x55);
		out.flush();
		// Frames with other command codes are skipped; the loop ends at the first command-4 reply
		// or when recv returns false, which leaves cmd at 0.
		while (recv()) {
			if (cmd == 4) {
				if (data[0] == 0xFF) {
					if (null != updateStatus)
						updateStatus.updateFail();
					return flag;
				}
				break;
			}
		}

		// Reached after a break with cmd 4, or after a failed recv with cmd at 0.
		if (cmd != 4) {
			if (null != updateStatus)
				updateStatus.updateFail();
		} else
			flag = true;
		return flag;
	}

	/** 写数据 */
	public boolean writeData(FileInputStream in, int len) throws IOException {
		// Data goes out in frames of 0x01FE (510) payload bytes, with rem bytes left for the last
		// frame; for len 2000 that is 3 full frames and rem 470.
		int rem = len % 0x01FE;
		int i;
		// Full frames declare length 0x0200 (512): 510 payload bytes plus the two CRC bytes.
		int length_code1 = 2;
		int length_code2 = 0;
		boolean flag = false;
		/** 分段写入bin字节 */
		for (int j = 0; j < len / 0x01FE; j++) {
			byte[] array = new byte[0x01FE];
			out.write(0xFF);
			out.write(0xAA);
			out.write(0x05);
			out.write(length_code1);
			out.write(length_code2);
			for (i = 0; i < 0x01FE; i++) {
				// Bytes are read and sent one at a time; array keeps them so the CRC is computed
				// over exactly the bytes just written.
				array[i] = (byte) in.read();
				out.write(array[i]);
			}
			// The CRC of the 510 payload bytes goes out high byte first, then low byte, just
			// before the trailer.
			int code = cyg_crc16(array);
			byte crc_code1 = (byte) ((code >> 8) & 0xff);
			byte crc_code2 = (byte) ((code) & 0xff);
			out.write(crc_code1);
			out.write(crc_code2);
			out.write(0xff);
			out.write(0x55);
			out.flush();
			// Progress is j divided by the full-frame count, times 100, so 3 full frames report 0,
			// 33 and 66; it never reaches 100 here, and the last frame reports no progress.
			if (null != updateStatus)
				updateStatus
						.updateProgress((int) (j / (len / 0x01FE * 1.0) * 100));
			Log.d("update", "------------升级中" + j + "-------------");
			// Each full frame must be acknowledged with command 5 before the next is sent; a first
			// reply word of 0xFF, or recv returning false, stops the upload with updateFail.
			while (recv()) {
				if (cmd == 5) {
					if (data[0] == 0xFF) {
						if (null != updateStatus)
							updateStatus.updateFail();
						return flag;
					}
					System.out.println();
					break;
				}
			}

			// cmd is 0 here when recv returned false before any command-5 reply.
			if (cmd != 5) {
				if (null != updateStatus)
					updateStatus.updateFail();
				return flag;
			}
		}
		/** 最后一包 */
		{
			// The last frame is sent even when rem is 0, in which case it carries only the CRC.
			out.write(0xFF);
			out.write(0xAA);
			out.write(0x05);
			// The length is rem plus the two CRC bytes: rem 470 gives 472 (0x01D8), sent as 0x01
			// and 0xD8; rem 0 gives length 2.
			length_code1 = ((rem + 2) >> 8) & 0xff;
			length_code2 = (rem + 2) & 0xff;
			out.write(length_code1);
			out.write(length_code2);
			byte array[] = new byte[rem];
			int code;
			for (i = 0; i < rem; i++) {
				array[i] = (byte) in.read();
				out.write(array[i]);
			}
			// For rem 0 the array is empty and its CRC is 0, so the frame carries two zero bytes.
			code = cyg_crc16(array);
			byte crc_code1 = (byte) ((code >> 8) & 0xff);
			byte crc_code2 = (byte) ((code) & 0xff);
			out.write(crc_code1);
			out.write(crc_code2);
			out.write(0xff);
			out.write(0x55);
			out.flush();
			Log.d("update", "------------最后一包-------------");
			while (recv()) {
				if (cmd == 5) {
					if (data[0] == 0xFF) {
						if (null != updateStatus)
							updateStatus.updateFail();
						return flag;
					}

					// Success is reported on this acknowledgement, before handOver runs; a later
					// handOver failure still calls updateFail.
					if (null != updateStatus)
						updateStatus.updateSuccess();

					Log.d("update", "------------最后一包成功-------------");
					System.out.println();
					break;
				}
			}

			if (cmd != 5) {
				if (null != updateStatus)
					updateStatus.updateFail();
				return flag;
			}
		}

		// Reached only when every frame, the last included, got a command-5 reply whose first word
		// was not 0xFF.
		return true;
	}

	/** 握手结束 */
	public boolean handOver(int length) throws IOException {
		boolean flag = false;
		// Sends the end frame: header, command 0x06, a zero length with no payload, and the
		// trailer. Returns true only for a command-6 reply whose first word is not 0xFF; otherwise
		// updateFail is called.
		out.write(0xFF);
		out.write(0xAA);
		out.write(0x06);
		out.write(0x00);
		out.write(0x00);
		out.write(0xff);
		out.write(0x55);
		out.flush();
		// As in handStart, replies with other commands are skipped until a command-6 reply arrives
		// or recv returns false.
		while (recv()) {
			if (cmd == 6) {
				if (data[0] == 0xFF) {
					if (null != updateStatus)
						updateStatus.updateFail();
					return flag;
				}
				break;
			}
		}

		if (cmd != 6) {
			if (null != updateStatus)
				updateStatus.updateFail();
		} else
			flag = true;
		return flag;
	}

	/**
	 * Reads one frame from read: 0xFF, 0xAA, a command byte, a length, 16-bit words, then 0xFF
	 * 0x55. Returns true only when header and trailer both match; a timeout or stream error throws
	 * IOException to the caller instead of returning false.
	 */
	public boolean recv() throws IOException {
		boolean flag = false;
		this.cmd = 0;
		// At end of stream read returns -1, which fails this check, so a closed connection yields
		// false rather than an exception.
		int key = read.read();
		if (0xFF != key) {
			Log.d("update", "------------0xFF != read.read()" + key
					+ "-------------");
			return flag;
		}
		key = read.read();
		if (0xAA == key) {
			// Kept in a local and copied to the field only after both trailer checks pass, so a
			// frame with a bad trailer never counts as a reply.
			int cmd = read.read();
			dataLen = read.read();
			dataLen <<= 8;
			dataLen &= 0xff;
			dataLen |= read.read();
			dataLen &= 0xff;
			dataLen /= 2;
			// Each word is built from two bytes, high byte first: bytes 0x00 then 0xFF make
			// 0x00FF, the value the senders treat as a refusal.
			data = new int[dataLen];
			for (int i = 0; i < dataLen; i++) {
				data[i] = read.read();
				data[i] <<= 8;
				data[i] |= read.read();
			}
			key = read.read();
			if (0xFF != key) {
				Log.d("update", "------------2 0xFF != read.read()" + key
						+ "-------------");
				return flag;
			}
			key = read.read();
			if (0x55 != key) {
				Log.d("update", "------------0x55 != read.read()" + key
						+ " -------------");
				return flag;
			}
			this.cmd = cmd;
			flag = true;
			System.out.println("------------recv finished" + this.cmd
					+ "--------------------");
		} else {
			// A byte other than 0xAA after 0xFF leaves the rest of the frame unread and returns
			// false.
			Log.d("update", "------------0xAA != read.read()" + key
					+ "-------------");
		}

		return flag;

	}

	/*
	 * Table of CRC-16s. Initial remainder: 0x0 Final XOR value: 0x0 CRC-16
	 * width: 16 (bits) Width of a CRC-16 table entry: 32 (bits) Reflect input
	 * bytes (each byte processed low-bit to high-bit): No Reflect output CRC
	 * (CRC is computed low-bit to high-bit): No
	 */
	static int crc16_tab[] = new int[256];
	static {
		// Filled once at class load; cyg_crc16(String) is the only method that reads it.
		crc16_tab[0] = 0x0000;
		crc16_tab[1] = 0x1021;
		crc16_tab[2] = 0x2042;
		crc16_tab[3] = 0x3063;
		crc16_tab[4] = 0x4084;
		crc16_tab[5] = 0x50a5;
		crc16_tab[6] = 0x60c6;
		crc16_tab[7] = 0x70e7;
		crc16_tab[8] = 0x8108;
		crc16_tab[9] = 0x9129;
		crc16_tab[10] = 0xa14a;
		crc16_tab[11] = 0xb16b;
		crc16_tab[12] = 0xc18c;
		crc16_tab[13] = 0xd1ad;
		crc16_tab[14] = 0xe1ce;
		crc16_tab[15] = 0xf1ef;
		crc16_tab[16] = 0x1231;
		crc16_tab[17] = 0x0210;
		crc16_tab[18] = 0x3273;
		crc16_tab[19] = 0x2252;
		crc16_tab[20] = 0x52b5;
		crc16_tab[21] = 0x4294;
		crc16_tab[22] = 0x72f7;
		crc16_tab[23] = 0x62d6;
		crc16_tab[24] = 0x9339;
		crc16_tab[25] = 0x8318;
		crc16_tab[26] = 0xb37b;
		crc16_tab[27] = 0xa35a;
		crc16_tab[28] = 0xd3bd;
		crc16_tab[29] = 0xc39c;
		crc16_tab[30] = 0xf3ff;
		crc16_tab[31] = 0xe3de;
		crc16_tab[32] = 0x2462;
		crc16_tab[33] = 0x3443;
		crc16_tab[34] = 0x0420;
		crc16_tab[35] = 0x1401;
		crc16_tab[36] = 0x64e6;
		crc16_tab[37] = 0x74c7;
		crc16_tab[38] = 0x44a4;
		crc16_tab[39] = 0x5485;
		crc16_tab[40] = 0xa56a;
		crc16_tab[41] = 0xb54b;
		crc16_tab[42] = 0x8528;
		crc16_tab[43] = 0x9509;
		crc16_tab[44] = 0xe5ee;
		crc16_tab[45] = 0xf5cf;
		crc16_tab[46] = 0xc5ac;
		crc16_tab[47] = 0xd58d;
		crc16_tab[48] = 0x3653;
		crc16_tab[49] = 0x2672;
		crc16_tab[50] = 0x1611;
		crc16_tab[51] = 0x0630;
		crc16_tab[52] = 0x76d7;
		crc16_tab[53] = 0x66f6;
		crc16_tab[54] = 0x5695;
		crc16_tab[55] = 0x46b4;
		crc16_tab[56] = 0xb75b;
		crc16_tab[57] = 0xa77a;
		crc16_tab[58] = 0x9719;
		crc16_tab[59] = 0x8738;
		crc16_tab[60] = 0xf7df;
		crc16_tab[61] = 0xe7fe;
		crc16_tab[62] = 0xd79d;
		crc16_tab[63] = 0xc7bc;
		crc16_tab[64] = 0x48c4;
		crc16_tab[65] = 0x58e5;
		crc16_tab[66] = 0x6886;
		crc16_tab[67] = 0x78a7;
		crc16_tab[68] = 0x0840;
		crc16_tab[69] = 0x1861;
		crc16_tab[70] = 0x2802;
		crc16_tab[71] = 0x3823;
		crc16_tab[72] = 0xc9cc;
		crc16_tab[73] = 0xd9ed;
		crc16_tab[74] = 0xe98e;
		crc16_tab[75] = 0xf9af;
		crc16_tab[76] = 0x8948;
		crc16_tab[77] = 0x9969;
		crc16_tab[78] = 0xa90a;
		crc16_tab[79] = 0xb92b;
		crc16_tab[80] = 0x5af5;
		crc16_tab[81] = 0x4ad4;
		crc16_tab[82] = 0x7ab7;
		crc16_tab[83] = 0x6a96;
		crc16_tab[84] = 0x1a71;
		crc16_tab[85] = 0x0a50;
		crc16_tab[86] = 0x3a33;
		crc16_tab[87] = 0x2a12;
		crc16_tab[88] = 0xdbfd;
		crc16_tab[89] = 0xcbdc;
		crc16_tab[90] = 0xfbbf;
		crc16_tab[91] = 0xeb9e;
		crc16_tab[92] = 0x9b79;
		crc16_tab[93] = 0x8b58;
		crc16_tab[94] = 0xbb3b;
		crc16_tab[95] = 0xab1a;
		crc16_tab[96] = 0x6ca6;
		crc16_tab[97] = 0x7c87;
		crc16_tab[98] = 0x4ce4;
		crc16_tab[99] = 0x5cc5;
		crc16_tab[100] = 0x2c22;
		crc16_tab[101] = 0x3c03;
		crc16_tab[102] = 0x0c60;
		crc16_tab[103] = 0x1c41;
		crc16_tab[104] = 0xedae;
		crc16_tab[105] = 0xfd8f;
		crc16_tab[106] = 0xcdec;
		crc16_tab[107] = 0xddcd;
		crc16_tab[108] = 0xad2a;
		crc16_tab[109] = 0xbd0b;
		crc16_tab[110] = 0x8d68;
		crc16_tab[111] = 0x9d49;
		crc16_tab[112] = 0x7e97;
		crc16_tab[113] = 0x6eb6;
		crc16_tab[114] = 0x5ed5;
		crc16_tab[115] = 0x4ef4;
		crc16_tab[116] = 0x3e13;
		crc16_tab[117] = 0x2e32;
		crc16_tab[118] = 0x1e51;
		crc16_tab[119] = 0x0e70;
		crc16_tab[120] = 0xff9f;
		crc16_tab[121] = 0xefbe;
		crc16_tab[122] = 0xdfdd;
		crc16_tab[123] = 0xcffc;
		crc16_tab[124] = 0xbf1b;
		crc16_tab[125] = 0xaf3a;
		crc16_tab[126] = 0x9f59;
		crc16_tab[127] = 0x8f78;
		crc16_tab[128] = 0x9188;
		crc16_tab[129] = 0x81a9;
		crc16_tab[130] = 0xb1ca;
		crc16_tab[131] = 0xa1eb;
		crc16_tab[132] = 0xd10c;
		crc16_tab[133] = 0xc12d;
		crc16_tab[134] = 0xf14e;
		crc16_tab[135] = 0xe16f;
		crc16_tab[136] = 0x1080;
		crc16_tab[137] = 0x00a1;
		crc16_tab[138] = 0x30c2;
		crc16_tab[139] = 0x20e3;
		crc16_tab[140] = 0x5004;
		crc16_tab[141] = 0x4025;
		crc16_tab[142] = 0x7046;
		crc16_tab[143] = 0x6067;
		crc16_tab[144] = 0x83b9;
		crc16_tab[145] = 0x9398;
		crc16_tab[146] = 0xa3fb;
		crc16_tab[147] = 0xb3da;
		crc16_tab[148] = 0xc33d;
		crc16_tab[149] = 0xd31c;
		crc16_tab[150] = 0xe37f;
		crc16_tab[151] = 0xf35e;
		crc16_tab[152] = 0x02b1;
		crc16_tab[153] = 0x1290;
		crc16_tab[154] = 0x22f3;
		crc16_tab[155] = 0x32d2;
		crc16_tab[156] = 0x4235;
		crc16_tab[157] = 0x5214;
		crc16_tab[158] = 0x6277;
		crc16_tab[159] = 0x7256;
		crc16_tab[160] = 0xb5ea;
		crc16_tab[161] = 0xa5cb;
		crc16_tab[162] = 0x95a8;
		crc16_tab[163] = 0x8589;
		crc16_tab[164] = 0xf56e;
		crc16_tab[165] = 0xe54f;
		crc16_tab[166] = 0xd52c;
		crc16_tab[167] = 0xc50d;
		crc16_tab[168] = 0x34e2;
		crc16_tab[169] = 0x24c3;
		crc16_tab[170] = 0x14a0;
		crc16_tab[171] = 0x0481;
		crc16_tab[172] = 0x7466;
		crc16_tab[173] = 0x6447;
		crc16_tab[174] = 0x5424;
		crc16_tab[175] = 0x4405;
		crc16_tab[176] = 0xa7db;
		crc16_tab[177] = 0xb7fa;
		crc16_tab[178] = 0x8799;
		crc16_tab[179] = 0x97b8;
		crc16_tab[180] = 0xe75f;
		crc16_tab[181] = 0xf77e;
		crc16_tab[182] = 0xc71d;
		crc16_tab[183] = 0xd73c;
		crc16_tab[184] = 0x26d3;
		crc16_tab[185] = 0x36f2;
		crc16_tab[186] = 0x0691;
		crc16_tab[187] = 0x16b0;
		crc16_tab[188] = 0x6657;
		crc16_tab[189] = 0x7676;
		crc16_tab[190] = 0x4615;
		crc16_tab[191] = 0x5634;
		crc16_tab[192] = 0xd94c;
		crc16_tab[193] = 0xc96d;
		crc16_tab[194] = 0xf90e;
		crc16_tab[195] = 0xe92f;
		crc16_tab[196] = 0x99c8;
		crc16_tab[197] = 0x89e9;
		crc16_tab[198] = 0xb98a;
		crc16_tab[199] = 0xa9ab;
		crc16_tab[200] = 0x5844;
		crc16_tab[201] = 0x4865;
		crc16_tab[202] = 0x7806;
		crc16_tab[203] = 0x6827;
		crc16_tab[204] = 0x18c0;
		crc16_tab[205] = 0x08e1;
		crc16_tab[206] = 0x3882;
		crc16_tab[207] = 0x28a3;
		crc16_tab[208] = 0xcb7d;
		crc16_tab[209] = 0xdb5c;
		crc16_tab[210] = 0xeb3f;
		crc16_tab[211] = 0xfb1e;
		crc16_tab[212] = 0x8bf9;
		crc16_tab[213] = 0x9bd8;
		crc16_tab[214] = 0xabbb;
		crc16_tab[215] = 0xbb9a;
		crc16_tab[216] = 0x4a75;
		crc16_tab[217] = 0x5a54;
		crc16_tab[218] = 0x6a37;
		crc16_tab[219] = 0x7a16;
		crc16_tab[220] = 0x0af1;
		crc16_tab[221] = 0x1ad0;
		crc16_tab[222] = 0x2ab3;
		crc16_tab[223] = 0x3a92;
		crc16_tab[224] = 0xfd2e;
		crc16_tab[225] = 0xed0f;
		crc16_tab[226] = 0xdd6c;
		crc16_tab[227] = 0xcd4d;
		crc16_tab[228] = 0xbdaa;
		crc16_tab[229] = 0xad8b;
		crc16_tab[230] = 0x9de8;
		crc16_tab[231] = 0x8dc9;
		crc16_tab[232] = 0x7c26;
		crc16_tab[233] = 0x6c07;
		crc16_tab[234] = 0x5c64;
		crc16_tab[235] = 0x4c45;
		crc16_tab[236] = 0x3ca2;
		crc16_tab[237] = 0x2c83;
		crc16_tab[238] = 0x1ce0;
		crc16_tab[239] = 0x0cc1;
		crc16_tab[240] = 0xef1f;
		crc16_tab[241] = 0xff3e;
		crc16_tab[242] = 0xcf5d;
		crc16_tab[243] = 0xdf7c;
		crc16_tab[244] = 0xaf9b;
		crc16_tab[245] = 0xbfba;
		crc16_tab[246] = 0x8fd9;
		crc16_tab[247] = 0x9ff8;
		crc16_tab[248] = 0x6e17;
		crc16_tab[249] = 0x7e36;
		crc16_tab[250] = 0x4e55;
		crc16_tab[251] = 0x5e74;
		crc16_tab[252] = 0x2e93;
		crc16_tab[253] = 0x3eb2;
		crc16_tab[254] = 0x0ed1;
		crc16_tab[255] = 0x1ef0;
	}

	/**
	 * Table-driven CRC over each char, most significant bit first, starting from 0 with no final
	 * XOR; an empty string gives 0.
	 */
	public static int cyg_crc16(String buf) {
		int cksum = 0;
		for (int i = 0; i < buf.length(); i++) {
			// The index is bits 8 to 15 of the running value XOR the character, masked to 0-255;
			// the running value then shifts left one byte and is XORed with that entry.
			cksum = crc16_tab[((cksum >> 8) ^ buf.charAt(i)) & 0xFF]
					^ (cksum << 8);
		}
		return cksum;
	}

	/**
	 * Computes the CRC that writeData appends to each data frame, taking bytes least significant
	 * bit first from a start value of 0 with no final XOR; an empty array gives 0.
	 */
	static public int cyg_crc16(byte... buf) {
		// The table is rebuilt on every call as a local array; entry 0 is never assigned and keeps
		// Java's default of 0.
		int crc_tab16[] = new int[256];
		crc_tab16[1] = 0xC0C1;
		crc_tab16[2] = 0xC181;
		crc_tab16[3] = 0x0140;
		crc_tab16[4] = 0xC301;
		crc_tab16[5] = 0x03C0;
		crc_tab16[6] = 0x0280;
		crc_tab16[7] = 0xC241;
		crc_tab16[8] = 0xC601;
		crc_tab16[9] = 0x06C0;
		crc_tab16[10] = 0x0780;
		crc_tab16[11] = 0xC741;
		crc_tab16[12] = 0x0500;
		crc_tab16[13] = 0xC5C1;
		crc_tab16[14] = 0xC481;
		crc_tab16[15] = 0x0440;
		crc_tab16[16] = 0xCC01;
		crc_tab16[17] = 0x0CC0;
		crc_tab16[18] = 0x0D80;
		crc_tab16[19] = 0xCD41;
		crc_tab16[20] = 0x0F00;
		crc_tab16[21] = 0xCFC1;
		crc_tab16[22] = 0xCE81;
		crc_tab16[23] = 0x0E40;
		crc_tab16[24] = 0x0A00;
		crc_tab16[25] = 0xCAC1;
		crc_tab16[26] = 0xCB81;
		crc_tab16[27] = 0x0B40;
		crc_tab16[28] = 0xC901;
		crc_tab16[29] = 0x09C0;
		crc_tab16[30] = 0x0880;
		crc_tab16[31] = 0xC841;
		crc_tab16[32] = 0xD801;
		crc_tab16[33] = 0x18C0;
		crc_tab16[34] = 0x1980;
		crc_tab16[35] = 0xD941;
		crc_tab16[36] = 0x1B00;
		crc_tab16[37] = 0xDBC1;
		crc_tab16[38] = 0xDA81;
		crc_tab16[39] = 0x1A40;
		crc_tab16[40] = 0x1E00;
		crc_tab16[41] = 0xDEC1;
		crc_tab16[42] = 0xDF81;
		crc_tab16[43] = 0x1F40;
		crc_tab16[44] = 0xDD01;
		crc_tab16[45] = 0x1DC0;
		crc_tab16[46] = 0x1C80;
		crc_tab16[47] = 0xDC41;
		crc_tab16[48] = 0x1400;
		crc_tab16[49] = 0xD4C1;
		crc_tab16[50] = 0xD581;
		crc_tab16[51] = 0x1540;
		crc_tab16[52] = 0xD701;
		crc_tab16[53] = 0x17C0;
		crc_tab16[54] = 0x1680;
		crc_tab16[55] = 0xD641;
		crc_tab16[56] = 0xD201;
		crc_tab16[57] = 0x12C0;
		crc_tab16[58] = 0x1380;
		crc_tab16[59] = 0xD341;
		crc_tab16[60] = 0x1100;
		crc_tab16[61] = 0xD1C1;
		crc_tab16[62] = 0xD081;
		crc_tab16[63] = 0x1040;
		crc_tab16[64] = 0xF001;
		crc_tab16[65] = 0x30C0;
		crc_tab16[66] = 0x3180;
		crc_tab16[67] = 0xF141;
		crc_tab16[68] = 0x3300;
		crc_tab16[69] = 0xF3C1;
		crc_tab16[70] = 0xF281;
		crc_tab16[71] = 0x3240;
		crc_tab16[72] = 0x3600;
		crc_tab16[73] = 0xF6C1;
		crc_tab16[74] = 0xF781;
		crc_tab16[75] = 0x3740;
		crc_tab16[76] = 0xF501;
		crc_tab16[77] = 0x35C0;
		crc_tab16[78] = 0x3480;
		crc_tab16[79] = 0xF441;
		crc_tab16[80] = 0x3C00;
		crc_tab16[81] = 0xFCC1;
		crc_tab16[82] = 0xFD81;
		crc_tab16[83] = 0x3D40;
		crc_tab16[84] = 0xFF01;
		crc_tab16[85] = 0x3FC0;
		crc_tab16[86] = 0x3E80;
		crc_tab16[87] = 0xFE41;
		crc_tab16[88] = 0xFA01;
		crc_tab16[89] = 0x3AC0;
		crc_tab16[90] = 0x3B80;
		crc_tab16[91] = 0xFB41;
		crc_tab16[92] = 0x3900;
		crc_tab16[93] = 0xF9C1;
		crc_tab16[94] = 0xF881;
		crc_tab16[95] = 0x3840;
		crc_tab16[96] = 0x2800;
		crc_tab16[97] = 0xE8C1;
		crc_tab16[98] = 0xE981;
		crc_tab16[99] = 0x2940;
		crc_tab16[100] = 0xEB01;
		crc_tab16[101] = 0x2BC0;
		crc_tab16[102] = 0x2A80;
		crc_tab16[103] = 0xEA41;
		crc_tab16[104] = 0xEE01;
		crc_tab16[105] = 0x2EC0;
		crc_tab16[106] = 0x2F80;
		crc_tab16[107] = 0xEF41;
		crc_tab16[108] = 0x2D00;
		crc_tab16[109] = 0xEDC1;
		crc_tab16[110] = 0xEC81;
		crc_tab16[111] = 0x2C40;
		crc_tab16[112] = 0xE401;
		crc_tab16[113] = 0x24C0;
		crc_tab16[114] = 0x2580;
		crc_tab16[115] = 0xE541;
		crc_tab16[116] = 0x2700;
		crc_tab16[117] = 0xE7C1;
		crc_tab16[118] = 0xE681;
		crc_tab16[119] = 0x2640;
		crc_tab16[120] = 0x2200;
		crc_tab16[121] = 0xE2C1;
		crc_tab16[122] = 0xE381;
		crc_tab16[123] = 0x2340;
		crc_tab16[124] = 0xE101;
		crc_tab16[125] = 0x21C0;
		crc_tab16[126] = 0x2080;
		crc_tab16[127] = 0xE041;
		crc_tab16[128] = 0xA001;
		crc_tab16[129] = 0x60C0;
		crc_tab16[130] = 0x6180;
		crc_tab16[131] = 0xA141;
		crc_tab16[132] = 0x6300;
		crc_tab16[133] = 0xA3C1;
		crc_tab16[134] = 0xA281;
		crc_tab16[135] = 0x6240;
		crc_tab16[136] = 0x6600;
		crc_tab16[137] = 0xA6C1;
		crc_tab16[138] = 0xA781;
		crc_tab16[139] = 0x6740;
		crc_tab16[140] = 0xA501;
		crc_tab16[141] = 0x65C0;
		crc_tab16[142] = 0x6480;
		crc_tab16[143] = 0xA441;
		crc_tab16[144] = 0x6C00;
		crc_tab16[145] = 0xACC1;
		crc_tab16[146] = 0xAD81;
		crc_tab16[147] = 0x6D40;
		crc_tab16[148] = 0xAF01;
		crc_tab16[149] = 0x6FC0;
		crc_tab16[150] = 0x6E80;
		crc_tab16[151] = 0xAE41;
		crc_tab16[152] = 0xAA01;
		crc_tab16[153] = 0x6AC0;
		crc_tab16[154] = 0x6B80;
		crc_tab16[155] = 0xAB41;
		crc_tab16[156] = 0x6900;
		crc_tab16[157] = 0xA9C1;
		crc_tab16[158] = 0xA881;
		crc_tab16[159] = 0x6840;
		crc_tab16[160] = 0x7800;
		crc_tab16[161] = 0xB8C1;
		crc_tab16[162] = 0xB981;
		crc_tab16[163] = 0x7940;
		crc_tab16[164] = 0xBB01;
		crc_tab16[165] = 0x7BC0;
		crc_tab16[166] = 0x7A80;
		crc_tab16[167] = 0xBA41;
		crc_tab16[168] = 0xBE01;
		crc_tab16[169] = 0x7EC0;
		crc_tab16[170] = 0x7F80;
		crc_tab16[171] = 0xBF41;
		crc_tab16[172] = 0x7D00;
		crc_tab16[173] = 0xBDC1;
		crc_tab16[174] = 0xBC81;
		crc_tab16[175] = 0x7C40;
		crc_tab16[176] = 0xB401;
		crc_tab16[177] = 0x74C0;
		crc_tab16[178] = 0x7580;
		crc_tab16[179] = 0xB541;
		crc_tab16[180] = 0x7700;
		crc_tab16[181] = 0xB7C1;
		crc_tab16[182] = 0xB681;
		crc_tab16[183] = 0x7640;
		crc_tab16[184] = 0x7200;
		crc_tab16[185] = 0xB2C1;
		crc_tab16[186] = 0xB381;
		crc_tab16[187] = 0x7340;
		crc_tab16[188] = 0xB101;
		crc_tab16[189] = 0x71C0;
		crc_tab16[190] = 0x7080;
		crc_tab16[191] = 0xB041;
		crc_tab16[192] = 0x5000;
		crc_tab16[193] = 0x90C1;
		crc_tab16[194] = 0x9181;
		crc_tab16[195] = 0x5140;
		crc_tab16[196] = 0x9301;
		crc_tab16[197] = 0x53C0;
		crc_tab16[198] = 0x5280;
		crc_tab16[199] = 0x9241;
		crc_tab16[200] = 0x9601;
		crc_tab16[201] = 0x56C0;
		crc_tab16[202] = 0x5780;
		crc_tab16[203] = 0x9741;
		crc_tab16[204] = 0x5500;
		crc_tab16[205] = 0x95C1;
		crc_tab16[206] = 0x9481;
		crc_tab16[207] = 0x5440;
		crc_tab16[208] = 0x9C01;
		crc_tab16[209] = 0x5CC0;
		crc_tab16[210] = 0x5D80;
		crc_tab16[211] = 0x9D41;
		crc_tab16[212] = 0x5F00;
		crc_tab16[213] = 0x9FC1;
		crc_tab16[214] = 0x9E81;
		crc_tab16[215] = 0x5E40;
		crc_tab16[216] = 0x5A00;
		crc_tab16[217] = 0x9AC1;
		crc_tab16[218] = 0x9B81;
		crc_tab16[219] = 0x5B40;
		crc_tab16[220] = 0x9901;
		crc_tab16[221] = 0x59C0;
		crc_tab16[222] = 0x5880;
		crc_tab16[223] = 0x9841;
		crc_tab16[224] = 0x8801;
		crc_tab16[225] = 0x48C0;
		crc_tab16[226] = 0x4980;
		crc_tab16[227] = 0x8941;
		crc_tab16[228] = 0x4B00;
		crc_tab16[229] = 0x8BC1;
		crc_tab16[230] = 0x8A81;
		crc_tab16[231] = 0x4A40;
		crc_tab16[232] = 0x4E00;
		crc_tab16[233] = 0x8EC1;
		crc_tab16[234] = 0x8F81;
		crc_tab16[235] = 0x4F40;
		crc_tab16[236] = 0x8D01;
		crc_tab16[237] = 0x4DC0;
		crc_tab16[238] = 0x4C80;
		crc_tab16[239] = 0x8C41;
		crc_tab16[240] = 0x4400;
		crc_tab16[241] = 0x84C1;
		crc_tab16[242] = 0x8581;
		crc_tab16[243] = 0x4540;
		crc_tab16[244] = 0x8701;
		crc_tab16[245] = 0x47C0;
		crc_tab16[246] = 0x4680;
		crc_tab16[247] = 0x8641;
		crc_tab16[248] = 0x8201;
		crc_tab16[249] = 0x42C0;
		crc_tab16[250] = 0x4380;
		crc_tab16[251] = 0x8341;
		crc_tab16[252] = 0x4100;
		crc_tab16[253] = 0x81C1;
		crc_tab16[254] = 0x8081;
		crc_tab16[255] = 0x4040;

		int crc = 0;
		for (byte b : buf) {
			// Shift binds tighter than XOR, so this is (crc >> 8) ^ entry. Java bytes are signed,
			// but masking crc ^ b with 0xFF keeps only the low eight bits, so a byte of -1 indexes
			// entry 255 when crc's low byte is 0.
			crc = crc >> 8 ^ crc_tab16[(crc ^ b) & 0xFF];
		}
		// Each step XORs a value of at most 0xFF with an entry of at most 0xFFFF, so the result
		// fits in 16 bits, which writeData splits into two bytes.
		return crc;
	}
}
