// Stand-in for the game's voice server, which is not rebuilt here: a UDP socket on loopback that
// prints each datagram it gets (type byte and length) and sends voice frames (type 5) back to
// their sender. Run: java -cp target/classes voiceserver.VoiceServer [port], 0 or none for a free one.
package voiceserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class VoiceServer {

	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				InetAddress.getLoopbackAddress());
		System.out.println("voice server on 127.0.0.1:" + socket.getLocalPort());
		byte[] data = new byte[65536];
		while (true) {
			DatagramPacket packet = new DatagramPacket(data, data.length);
			socket.receive(packet);
			System.out.println("type " + data[0] + " length " + packet.getLength() + " from " + packet.getSocketAddress());
			if (data[0] == 5) {
				socket.send(packet);
			}
		}
	}
}
