package com.android.motionelf;

/**
 * Sends a packet as a fresh 33-byte one in long-packet mode.
 */
public class DataSender
{
	public void send(byte[] data) {
		byte[] packet = new byte[33];
		System.arraycopy(data, 0, packet, 0, data.length);
		KeyMapping.mInstance.put33(packet);
	}
}
