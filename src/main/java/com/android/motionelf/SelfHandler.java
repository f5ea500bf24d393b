package com.android.motionelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Told by ServerLauncher that the launched server ended (msg.what is its exit code), so that
 * ServerStarter launches it again.
 */
public class SelfHandler extends Handler
{
	private KeyMapping keyMapping;

	public SelfHandler(KeyMapping keyMapping) {
		super(Looper.getMainLooper());
		this.keyMapping = keyMapping;
	}

	public void handleMessage(Message msg) {
		Log.e("SelfHandler", "server exited with " + msg.what);
		keyMapping.hasTryDriver = false;
	}
}
