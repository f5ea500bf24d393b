package com.android.motionelf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app's start under Robolectric: mvn test -Dtest=StartFloatingWindow [-Dseconds=N].
 * Prints the floating view's text each time it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFloatingWindow
{
	@Test
	public void run() throws Exception {
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
		ServiceController<FloatingWindow> controller = Robolectric.buildService(FloatingWindow.class).create();
		FloatingWindow window = controller.get();
		String shown = "";
		while (System.currentTimeMillis() < end && !shadowOf(window).isStoppedBySelf()) {
			shadowOf(Looper.getMainLooper()).idle();
			String text = window.floatingView.getText().toString();
			if (!text.equals(shown)) {
				System.out.println("view: " + text);
				shown = text;
			}
			Thread.sleep(100);
		}
		if (FloatingWindow.instance != null) {
			controller.destroy();
		}
	}
}
