package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/** Driver requests, launching the server or the driver, the install check, and exit. */
public class DriverTest extends LinkTestBase
{
	static final String DRIVER = "com.android.motionelfdriver";

	byte[] sent() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		return read(33);
	}

	@Test
	public void driverRequestsSendTheirPackets() throws Exception {
		start();
		keyMapping.EnableConfiguration();
		assertArrayEquals(packet(33, 0x11, 1), sent());
		keyMapping.DisableConfiguration();
		assertArrayEquals(packet(33, 0x11, 0), sent());
		Message version = new Message();
		version.arg1 = 2;
		keyMapping.DriverSocketHandler.sendMessage(version);
		assertArrayEquals(packet(33, 0x12), sent());
		keyMapping.SetTouchScreenRotation();
		assertArrayEquals(packet(33, 0x10, 1), sent());
		keyMapping.updateGrivity();
		assertArrayEquals(packet(33, 0x10, 1), sent());
		keyMapping.mReportOrientationHandler.sendEmptyMessage(2);
		assertArrayEquals(packet(33, 0x10, 3), sent());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		keyMapping.updateGrivity();
		assertArrayEquals(packet(33, 0x10, 2), sent());
		assertTrue(EngineState.rotationFlag);

		keyMapping.sConnect = 0;
		keyMapping.EnableConfiguration();
		assertFalse(keyMapping.SetTouchScreenRotation());
		assertFalse(keyMapping.DriverSocketHandler.hasMessages(0));
		keyMapping.updateGrivity();
		assertTrue(keyMapping.DriverSocketHandler.hasMessages(0));
	}

	@Test
	public void launchedServerRunsAgainAfterItEnds() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File runs = new File(dir, "runs");
		File script = new File(dir, "remotesensor");
		Files.writeString(script.toPath(), "#!/bin/sh\necho run >> " + runs + "\nexit 7\n");
		script.setExecutable(true);
		start();
		await(() -> !keyMapping.hasTryDriver);
		assertEquals("server exited with 7", ShadowLog.getLogsForTag("SelfHandler").get(0).msg);
		client.close();
		await(() -> runs.exists() && Files.readAllLines(runs.toPath()).size() == 2);
	}

	@Test
	public void driverAppStartsOnlyWhenInstalledAndNotRunning() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo driver = new PackageInfo();
		driver.packageName = DRIVER;
		shadowOf(app.getPackageManager()).installPackage(driver);
		EngineState.enableMode();
		controller = Robolectric.buildService(FloatingWindow.class).create();
		window = controller.get();
		keyMapping = KeyMapping.mInstance;
		await(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(DRIVER + ".MotionElfService", shadowOf(app).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = DRIVER + ":" + KeyMapping.DRIVER_PROCESS;
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Arrays.asList(process));
		keyMapping.tryToRunDriver();
		assertNull(shadowOf(app).peekNextStartedService());

		shadowOf(manager).setProcesses(new ArrayList<>());
		shadowOf(app.getPackageManager()).deletePackage(DRIVER);
		keyMapping.tryToRunDriver();
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void checkGameInstallFindsOnlyInstalledPackages() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).installPackage(game);
		assertTrue(KeyMapping.checkGameInstall(app, "com.example.game"));
		assertFalse(KeyMapping.checkGameInstall(app, "com.example.other"));
		assertFalse(KeyMapping.checkGameInstall(app, "com.example.game", null));
		assertFalse(KeyMapping.checkGameInstall(app, "com.example.game", Collections.emptyList()));
	}

	@Test
	public void exitStopsLinkResetsStateAndStopsTheService() throws Exception {
		start();
		send(0x04, 0, 0, 0, 0, 0, 0, 0, 0x05, 0, 0x50);
		await(() -> EngineState.level == 0x50);
		keyMapping.exit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(window).isStoppedBySelf());
		assertEquals(-1, DeviceState.state);
		assertEquals(0, EngineState.level);
		client.close();
		assertTrue(starterEnded());
		assertTrue(window.floatingView.isAttachedToWindow());
		controller.destroy();
		assertNull(FloatingWindow.instance);
		assertFalse(window.floatingView.isAttachedToWindow());
	}

	@Test
	public void killKeyMappingStopsLinkOnly() throws Exception {
		start();
		keyMapping.killKeyMapping();
		client.close();
		assertTrue(starterEnded());
		assertNull(KeyMapping.mInstance);
		assertSame(window, FloatingWindow.instance);
		assertFalse(shadowOf(window).isStoppedBySelf());
	}
}
