package com.android.motionelf;

import android.content.Context;

/**
 * The gamepad engine's state, as the status reports and the rotation sampling leave it.
 */
public class EngineState
{
	public static final int packetLength = 8;
	/** Row is rotationIndex, column the requested value; each entry is (row + column) % 4. */
	public static int[][] rotationTable = {
		{ 0, 1, 2, 3 },
		{ 1, 2, 3, 0 },
		{ 2, 3, 0, 1 },
		{ 3, 0, 1, 2 } };
	public static int rotationIndex = 0;
	public static boolean rotationFlag = false;
	public static int screenWidth;
	public static int screenHeight;
	public static int level = 0;
	public static int otgMode = 0;
	public static int statusFlag0 = 0;
	public static int statusFlag1 = 0;
	public static int version = 0;
	static boolean driverMode = false;
	static boolean longPackets = false;
	static boolean needsUpdate = false;
	static boolean active = false;
	static boolean charging = false;
	static boolean disconnected = false;

	public static boolean isDriverMode() {
		return driverMode;
	}

	public static void enableMode() {
		driverMode = true;
	}

	public static void disableMode() {
		driverMode = false;
	}

	public static boolean useLongPackets() {
		return longPackets;
	}

	public static void setGamepadDataX9E(boolean enable) {
		longPackets = enable;
	}

	public static void setNeedsUpdate(boolean update) {
		needsUpdate = update;
	}

	public static void onActive(Context context) {
		active = true;
	}

	public static void onInactive(Context context) {
		active = false;
	}

	public static void onChargeStart() {
		charging = true;
	}

	public static void updateVersion(int newVersion, boolean isDisconnected) {
		version = newVersion;
		disconnected = isDisconnected;
	}

	/** Everything but the screen size goes back to its first value. */
	public static void reset() {
		rotationIndex = 0;
		rotationFlag = false;
		level = 0;
		otgMode = 0;
		statusFlag0 = 0;
		statusFlag1 = 0;
		version = 0;
		driverMode = false;
		longPackets = false;
		needsUpdate = false;
		active = false;
		charging = false;
		disconnected = false;
	}
}
