/*
 * Supplies the byte frames for commands sent to the device, either as fixed arrays or by writing
 * caller bytes into fixed slots of a template. The templates are static and shared: each getter
 * changes its array in place and returns that same array, never a copy. The result of one call is
 * therefore changed by the next call to the same getter and must be used or copied before then.
 */
package com.alterel.constans;

/**
 * Function: define all iLight IR commands.
 */
public class XMgerIRCode {

	/**
	 * Public and changeable by anyone; getAirDataOrder overwrites index 5 of this same array.
	 */
	public final static byte[] SENSOR_REQUEST_DATA = new byte[] { (byte) 0xFF,
			(byte) 0xAA, 0x11, 0x00, 0x01, 0x01, (byte) 0xFF, 0x55 };

	private static byte[] ORDER_LIGHT = new byte[] { (byte) 0xFF, (byte) 0xAA,
			0x02, 0, 4, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0xFF, (byte) 0x55 };

	/**
	 * defind the ir order
	 */
	private static final byte[] ORDER_IR = new byte[] { (byte) 0xFF,
			(byte) 0xAA, 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x01,
			(byte) 0xFF, (byte) 0x55 };

	/**
	 * defind the ir_record order
	 */
	private static final byte[] ORDER_IR_RECORDE = new byte[] { (byte) 0xFF,
			(byte) 0xAA, 0x03, (byte) 0x00, (byte) 0x01, (byte) 0x01,
			(byte) 0xFF, (byte) 0x55 };

	/**
	 * defind the idle order
	 */
	private static final byte[] HW_IDLE = new byte[] { (byte) 0xFF,
			(byte) 0xAA, (byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0x55 };

	/**
	 * defind the get version order
	 */
	private static final byte[] ORDER_GET_VER = new byte[] { (byte) 0xFF,
			(byte) 0xAA, (byte) 0xFE, 0, 1, 1, (byte) 0xFF, (byte) 0x55 };

	private static final byte[] ORDER_CUSTOM = new byte[] { (byte) 0xFF,
			(byte) 0xAA, (byte) 0x14, 0, 8, 5, 1, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0x55 };

	/**
	 * 修改order，从新分发。
	 * 
	 * @param order
	 */
	public static byte[] getCustomOrder(byte... order) {
		// Needs at least eight bytes: order[0] to order[7] go to indices 5 to 12, and anything
		// after is ignored. With fewer bytes an ArrayIndexOutOfBoundsException is thrown after the
		// earlier slots have already been changed.
		ORDER_CUSTOM[5] = order[0];
		ORDER_CUSTOM[6] = order[1];
		ORDER_CUSTOM[7] = order[2];
		ORDER_CUSTOM[8] = order[3];
		ORDER_CUSTOM[9] = order[4];
		ORDER_CUSTOM[10] = order[5];
		ORDER_CUSTOM[11] = order[6];
		ORDER_CUSTOM[12] = order[7];
		return ORDER_CUSTOM;
	}

	public static byte[] getAirDataOrder(byte order) {
		SENSOR_REQUEST_DATA[5] = order;
		return SENSOR_REQUEST_DATA;
	}

	/**
	 * get idle order
	 */
	public static byte[] getHwIdleOrder() {
		return HW_IDLE;
	}

	/**
	 * get ir order
	 * 
	 * @param order
	 */
	public static byte[] getIrOrder(byte order) {
		// Only index 5 varies; the IR and record templates differ only in the byte at index 2.
		ORDER_IR[5] = order;
		return ORDER_IR;
	}

	public static byte[] getIrRecordeOrder(byte order) {
		ORDER_IR_RECORDE[5] = order;
		return ORDER_IR_RECORDE;
	}

	public static byte[] getLightOrder(byte r, byte g, byte b, byte w) {
		// r, g, b and w fill indices 5 to 8 in that order.
		ORDER_LIGHT[5] = r;
		ORDER_LIGHT[6] = g;
		ORDER_LIGHT[7] = b;
		ORDER_LIGHT[8] = w;
		return ORDER_LIGHT;
	}

	public static byte[] getILightFirmwareVersion() {
		// A fixed frame returned as the shared array, so a change made by one caller is seen by
		// all.
		return ORDER_GET_VER;
	}
}
