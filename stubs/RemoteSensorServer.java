/*
 * Stand-in for the gamepad's server, which the app links to on 127.0.0.1:6330. It takes one
 * client after another, prints each read from the app in hex, and sends each line of hex bytes
 * typed on standard input (such as "04 00 00 00") to the app. Run: java stubs/RemoteSensorServer.java
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RemoteSensorServer
{
	static volatile OutputStream client;

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(6330, 1, InetAddress.getLoopbackAddress());
		Thread input = new Thread(() -> {
			try {
				BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = lines.readLine()) != null; ) {
					String[] hex = line.trim().split("\\s+");
					byte[] packet = new byte[hex.length];
					for (int i = 0; i < hex.length; i++) {
						packet[i] = (byte) Integer.parseInt(hex[i], 16);
					}
					OutputStream out = client;
					if (out == null) {
						System.out.println("no client");
					} else {
						out.write(packet);
						out.flush();
					}
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		});
		input.setDaemon(true);
		input.start();
		System.out.println("listening on 127.0.0.1:6330");
		while (true) {
			try (Socket socket = server.accept()) {
				System.out.println("connected");
				client = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				byte[] buf = new byte[256];
				for (int n; (n = in.read(buf)) > 0; ) {
					StringBuilder hex = new StringBuilder("read:");
					for (int i = 0; i < n; i++) {
						hex.append(String.format(" %02x", buf[i]));
					}
					System.out.println(hex);
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			client = null;
			System.out.println("disconnected");
		}
	}
}
