package com.android.motionelf;

public class DeviceState
{
	public static int state = 0;
	public static int reportFlag = 0;
}
