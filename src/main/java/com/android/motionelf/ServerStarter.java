package com.android.motionelf;

/**
 * Launches the server or the driver, connects to it, and tries again a second after each link
 * ends, until KeyMapping is killed.
 */
public class ServerStarter extends Thread
{
	private KeyMapping keyMapping;

	public ServerStarter(KeyMapping keyMapping) {
		this.keyMapping = keyMapping;
	}

	public void run() {
		while (!keyMapping.killReceive) {
			if (!keyMapping.hasTryDriver) {
				keyMapping.hasTryDriver = keyMapping.tryToRunDriver();
			}
			if (EngineState.isDriverMode()) {
				keyMapping.connectWithLocalSocket();
			} else if (!keyMapping.isUsePortSockNewMethod) {
				keyMapping.connectWithRemoteNetSocket();
			} else {
				keyMapping.connectWithSocket();
			}
			keyMapping.onConnectFail();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
