package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.common.util.OtgCheck;
import com.game.motionelf.R;

import java.util.Arrays;

import org.junit.Test;

/** The gamepad's reports and key frames, as the native link hands them to sockDataProc. */
public class ReportTest extends LinkTestBase
{
	@Test
	public void statusReportFillsEngineStateAndShowsOtgNoticeOnce() throws Exception {
		start();
		send(0x04, 0, 0, 0x07, 0, 0, 0, 1, 0x05, 0x07, 0x50, 0, 0x80);
		await(() -> EngineState.version == 0x8005);
		assertTrue(EngineState.isDriverMode() && EngineState.active && EngineState.charging);
		assertEquals(1, DeviceState.reportFlag);
		assertEquals(0x50, EngineState.level);
		assertEquals(1, EngineState.otgMode);
		assertEquals(1, EngineState.statusFlag0);
		assertEquals(1, EngineState.statusFlag1);
		await(() -> viewText().equals(window.getString(R.string.phone_server_otgmode_change)));
		assertTrue(OtgCheck.isOtgNoticeShown(window));

		window.showMessage("");
		send(0x04, 0, 0, 0, 0, 0, 0, 0, 0x06, 0x04, 0x20, 0, 0);
		await(() -> EngineState.version == 6);
		assertFalse(EngineState.isDriverMode() || EngineState.active);
		assertEquals(0, DeviceState.reportFlag + EngineState.statusFlag0 + EngineState.statusFlag1);
		assertEquals(0x20, EngineState.level);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", viewText());
	}

	@Test
	public void updateFlagKeepsLevelAndDriverVersionNoticeNeedsVersion99() throws Exception {
		start();
		send(0x04, 0, 0, 0x01, 0, 0, 0, 0, 0x01, 0x04, 0x50, 0x91, 99);
		await(() -> EngineState.version == 0x6301);
		assertTrue(EngineState.needsUpdate);
		assertEquals(0, EngineState.level);
		assertEquals(0, EngineState.otgMode);
		await(() -> viewText().equals(window.getString(R.string.driver_version)));
	}

	@Test
	public void keyReportReachesPressReleaseAndStateHandlers() throws Exception {
		start();
		send(0x06, 3);
		await(() -> viewText().equals(window.getString(R.string.key_pressed, 3)));
		send(0x06, 0, 5);
		await(() -> viewText().equals(window.getString(R.string.key_released, 5)));
		send(0x06, 7, 0, 0xFF);
		await(() -> viewText().equals(window.getString(R.string.key_state, 7)));
	}

	void addMouseKey(int value) {
		KeyEntry entry = new KeyEntry();
		entry.kind = KeyConfig.activeKind;
		entry.code = 1;
		entry.value = value;
		KeyData.current.entries.add(entry);
	}

	/** Sends a key frame and waits until keydata_parsing has taken it. */
	void frame(int keys) throws Exception {
		send(0x08, keys & 0xFF, keys >> 8);
		await(() -> keyMapping.Intdatabuf_old == keys);
	}

	@Test
	public void mouseKeySendsEventAndShowsMouseText() throws Exception {
		start();
		addMouseKey(15);
		frame(0x02);
		assertArrayEquals(packet(8, 0xB9, 1, 0, 0, 0, 0x0F, 0xFF, 0), Arrays.copyOf(read(33), 8));
		await(() -> viewText().equals(window.getString(R.string.mouse_mode)));
	}

	@Test
	public void mouseKeyOfAnotherValueSendsNothing() throws Exception {
		start();
		addMouseKey(14);
		frame(0x02);
		keyMapping.SocketWrite((byte)0x12, (byte)0, (byte)0);
		assertArrayEquals(packet(33, 0x12), read(33));
	}

	@Test
	public void comboTenElevenTogglesTheView() throws Exception {
		start();
		frame(0x0C00);
		await(() -> window.floatingView.getVisibility() == View.GONE);
		frame(0x0400);
		frame(0x0C00);
		await(() -> window.floatingView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void mouseClickGoesOutOnTheThirdFrame() throws Exception {
		start();
		Message click = keyMapping.MouseHandler.obtainMessage();
		click.arg1 = 160;
		click.arg2 = 235;
		keyMapping.MouseHandler.sendMessage(click);
		shadowOf(Looper.getMainLooper()).idle();
		frame(0x20);
		frame(0);
		frame(0x20);
		assertArrayEquals(packet(8, 0xB3, 0x80, 0x80, 0, 0x40, 5, 1, 0), Arrays.copyOf(read(33), 8));
	}
}
