package com.android.motionelf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.motionelf.R;

/**
 * The floating service: shows the floating view over other apps and starts KeyMapping, which
 * reports to it through the handlers below.
 */
public class FloatingWindow extends Service
{
	public static FloatingWindow instance = null;
	public DataSender dataSender = new DataSender();
	public Handler buttonPressHandler = new TextHandler(this, R.string.key_pressed);
	public Handler buttonReleaseHandler = new TextHandler(this, R.string.key_released);
	public Handler buttonStateHandler = new TextHandler(this, R.string.key_state);
	public Handler mouseHandler = new TextHandler(this, R.string.mouse_mode);
	public Handler versionHandler = new TextHandler(this, R.string.driver_version);
	public Handler comboKeyHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			floatingView.setVisibility(floatingView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	};
	TextView floatingView;
	private WindowManager windowManager;
	private KeyMapping keyMapping;
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("stop_service".equals(intent.getStringExtra("action"))) {
				stopSelf();
			}
		}
	};

	/** Shows a string resource, formatted with the key in msg.what. */
	static class TextHandler extends Handler
	{
		private FloatingWindow window;
		private int text;

		TextHandler(FloatingWindow window, int text) {
			super(Looper.getMainLooper());
			this.window = window;
			this.text = text;
		}

		public void handleMessage(Message msg) {
			window.floatingView.setText(window.getString(text, msg.what));
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		EngineState.screenWidth = metrics.widthPixels;
		EngineState.screenHeight = metrics.heightPixels;
		floatingView = new TextView(this);
		windowManager.addView(floatingView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
		registerReceiver(stopReceiver, new IntentFilter(KeyMapping.SERVICE_EVENT), RECEIVER_NOT_EXPORTED);
		keyMapping = new KeyMapping(this);
	}

	public void onDestroy() {
		unregisterReceiver(stopReceiver);
		windowManager.removeView(floatingView);
		keyMapping.killKeyMapping();
		instance = null;
		super.onDestroy();
	}

	/**
	 * Shows text in the floating view; callers may run on any thread. The main looper takes the
	 * change, as a view's own post can drop it while the view is being attached.
	 */
	public void showMessage(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				floatingView.setText(text);
			}
		});
	}

	public void onConnected() {
		showMessage(getString(R.string.connected));
	}

	public void onDisconnected() {
		showMessage(getString(R.string.disconnected));
	}
}
