package com.android.motionelf.root;

import android.app.ActivityManager;
import android.content.Context;

import com.android.motionelf.KeyMapping;

import java.util.List;

public class DeviceInfo
{
	/** True when a running app process has a name that contains name. */
	public static boolean isRunning(Context context, String name) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			if (processes.get(i).processName.contains(name)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInstalled(Context context, String pkg) {
		return KeyMapping.checkGameInstall(context, pkg);
	}
}
