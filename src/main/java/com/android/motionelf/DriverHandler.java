package com.android.motionelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends KeyMapping's driver requests; arg1 0 or 1 disables or enables the configuration, 2 asks
 * for the version, 3 samples the screen's rotation and sends rotation arg2.
 */
public class DriverHandler extends Handler
{
	private KeyMapping keyMapping;

	public DriverHandler(KeyMapping keyMapping) {
		super(Looper.getMainLooper());
		this.keyMapping = keyMapping;
	}

	public void handleMessage(Message msg) {
		if (msg.arg1 == 0 || msg.arg1 == 1) {
			keyMapping.SocketWrite((byte)0x11, (byte)msg.arg1, (byte)0);
		} else if (msg.arg1 == 2) {
			keyMapping.SocketWrite((byte)0x12, (byte)0, (byte)0);
		} else if (msg.arg1 == 3) {
			keyMapping.setGrivity();
			keyMapping.SetGsensorRotaion((byte)msg.arg2);
		}
	}
}
