package com.android.motionelf.root;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class ServerLauncher
{
	/**
	 * Runs the server file remotesensor in the app's files folder as root; when it ends, its exit
	 * code goes to handler as msg.what. Throws when su cannot start.
	 */
	public static void launch(Context context, final Handler handler) throws IOException {
		File server = new File(context.getFilesDir(), "remotesensor");
		final Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", server.getAbsolutePath() });
		new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(process.waitFor());
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}
}
