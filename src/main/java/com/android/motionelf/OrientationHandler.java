package com.android.motionelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends the orientation reported in msg.what as a rotation of the current row.
 */
public class OrientationHandler extends Handler
{
	private KeyMapping keyMapping;

	public OrientationHandler(KeyMapping keyMapping) {
		super(Looper.getMainLooper());
		this.keyMapping = keyMapping;
	}

	public void handleMessage(Message msg) {
		keyMapping.SetGsensorRotaion((byte)msg.what);
	}
}
