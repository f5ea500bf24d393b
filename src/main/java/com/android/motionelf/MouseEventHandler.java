package com.android.motionelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes a mouse click at (arg1, arg2); keydata_parsing sends it on the third key frame after.
 */
public class MouseEventHandler extends Handler
{
	public MouseEventHandler(KeyMapping keyMapping) {
		super(Looper.getMainLooper());
	}

	public void handleMessage(Message msg) {
		KeyMapping.MousePx = msg.arg1;
		KeyMapping.MousePy = msg.arg2;
		KeyMapping.MouseValidDelay = 3;
		KeyMapping.MouseUpdate = true;
	}
}
