package com.android.motionelf;

import static org.junit.Assert.assertEquals;

import com.game.motionelf.R;

import org.junit.Test;

public class StartTest extends LinkTestBase
{
	@Test
	public void floatingWindowConnectsThroughTheNativeLink() throws Exception {
		start();
		await(() -> viewText().equals(window.getString(R.string.connected)));
		assertEquals(320, EngineState.screenWidth);
	}
}
