package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.game.motionelf.R;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import org.junit.Test;

/** ServerStarter's rounds and the packets that each link mode sends. */
public class LinkTest extends LinkTestBase
{
	void shortRead() throws Exception {
		int left = keyMapping.sConnect - 1;
		client.getOutputStream().write(new byte[3]);
		await(() -> keyMapping.sConnect == left);
	}

	@Test
	public void afterTheNativeLinkEndsTheJavaSocketLinkTakesOver() throws Exception {
		start();
		send(0x04, 0, 0, 0, 0, 0, 0, 0, 0x05);
		await(() -> EngineState.version == 5);
		client.close();
		await(() -> EngineState.version == 0 && EngineState.disconnected
				&& viewText().equals(window.getString(R.string.disconnected)));
		accept();
		await(() -> viewText().equals(window.getString(R.string.connected)));

		shortRead();
		send(0x04, 0, 0, 0, 0, 0, 0, 0, 0x06);
		await(() -> EngineState.version == 6 && keyMapping.sConnect == 10);
		for (int i = 0; i < 9; i++) {
			shortRead();
		}
		client.getOutputStream().write(new byte[3]);
		assertEquals(0, read(1).length);
		await(() -> viewText().equals(window.getString(R.string.disconnected)));
	}

	@Test
	public void driverModeTriesTheLocalSocketInstead() throws Exception {
		start();
		send(0x04, 0, 0, 0x01);
		await(() -> EngineState.isDriverMode());
		client.close();
		server.setSoTimeout(2500);
		try {
			client = server.accept();
			fail("connected over TCP in driver mode");
		} catch (SocketTimeoutException expected) {
		}
	}

	@Test
	public void typeSevenReportAndLinkModeSetThePacketLength() throws Exception {
		start();
		keyMapping.SocketWrite4((byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6);
		assertArrayEquals(packet(33, 1, 2, 3, 4, 5, 6), read(33));
		send(0x07, 1);
		await(() -> EngineState.useLongPackets());
		keyMapping.SocketWrite4((byte)6, (byte)5, (byte)4, (byte)3, (byte)2, (byte)1);
		assertArrayEquals(packet(33, 6, 5, 4, 3, 2, 1), read(33));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		keyMapping.isUsePortSock = false;
		keyMapping.m_ReceOut = out;
		keyMapping.SocketWrite((byte)0x11, (byte)1, (byte)0);
		assertEquals(33, out.size());
		send(0x07, 0);
		await(() -> !EngineState.useLongPackets());
		keyMapping.SocketWrite((byte)0x11, (byte)1, (byte)0);
		assertEquals(41, out.size());
	}
}
