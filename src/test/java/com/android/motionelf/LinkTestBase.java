package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Starts FloatingWindow as the program does, with a ServerSocket on 127.0.0.1:6330 as the server. */
@RunWith(RobolectricTestRunner.class)
public abstract class LinkTestBase
{
	ServerSocket server;
	Socket client;
	ServiceController<FloatingWindow> controller;
	FloatingWindow window;
	KeyMapping keyMapping;

	@Before
	public void openServer() throws Exception {
		EngineState.reset();
		DeviceState.state = 0;
		KeyData.current.entries.clear();
		KeyMapping.MouseUpdate = false;
		server = new ServerSocket(6330, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(10000);
	}

	/** Creates the service, and takes the native link's connection with its first two packets. */
	void start() throws Exception {
		controller = Robolectric.buildService(FloatingWindow.class).create();
		window = controller.get();
		keyMapping = KeyMapping.mInstance;
		accept();
	}

	void accept() throws Exception {
		client = server.accept();
		client.setSoTimeout(10000);
		assertArrayEquals(packet(33, 0x43, 0x10), read(33));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(packet(33, 0x10, 1), read(33));
	}

	@After
	public void stop() throws Exception {
		if (FloatingWindow.instance != null) {
			controller.destroy();
		} else if (KeyMapping.mInstance != null) {
			KeyMapping.mInstance.killKeyMapping();
		}
		if (client != null) {
			client.close();
		}
		server.close();
		starterEnded();
	}

	/** Waits up to five seconds for ServerStarter to end; true when it has. */
	static boolean starterEnded() throws InterruptedException {
		boolean ended = true;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ServerStarter) {
				thread.join(5000);
				ended &= !thread.isAlive();
			}
		}
		return ended;
	}

	static byte[] packet(int length, int... bytes) {
		byte[] packet = new byte[length];
		for (int i = 0; i < bytes.length; i++) {
			packet[i] = (byte) bytes[i];
		}
		return packet;
	}

	void send(int... bytes) throws Exception {
		client.getOutputStream().write(packet(Math.max(8, bytes.length), bytes));
	}

	byte[] read(int length) throws Exception {
		byte[] data = new byte[length];
		InputStream in = client.getInputStream();
		for (int n = 0; n < length; ) {
			int got = in.read(data, n, length - n);
			if (got < 0) {
				return Arrays.copyOf(data, n);
			}
			n += got;
		}
		return data;
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	String viewText() {
		return window.floatingView.getText().toString();
	}
}
