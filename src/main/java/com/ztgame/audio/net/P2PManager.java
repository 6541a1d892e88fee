/*
 * Wraps one UDP socket and a fixed server address. InitSocket must run before Receive or any
 * queued send, and InitNet before SendMsg, because both read these fields directly. Sends run on a
 * single-thread executor, so datagrams leave in the order SendMsg was called and the caller, such
 * as the capture thread, never waits on the network. Receive, by contrast, blocks its caller.
 */
package com.ztgame.audio.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one UDP socket to the voice server. Every message starts with one of the type bytes
 * below; multi-byte fields are little-endian.
 */
public class P2PManager {
	public static final byte RegisterMic = 1;
	public static final byte DegisterMic = 2;
	public static final byte MESSAGE_SHIELD_VOICE = 3;
	public static final byte MESSAGE_BACK_SHIELD_VOICE = 4;
	/** A voice frame: type, player ID (8 bytes), then 16-bit mono PCM. */
	public static final byte MESSAGE_VOICE = 5;

	private static P2PManager instance;
	private DatagramSocket socket;
	private InetSocketAddress server;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static synchronized P2PManager getInstance() {
		if (instance == null) {
			instance = new P2PManager();
		}
		return instance;
	}

	public void InitSocket() {
		try {
			// Binds any free local port; replies from the server reach the address the sends come
			// from.
			socket = new DatagramSocket();
		} catch (SocketException e) {
			Log.e("micPhone", "InitSocket", e);
		}
	}

	public void InitNet(String ip, int port) {
		// The address is resolved here once and used for every later send.
		server = new InetSocketAddress(ip, port);
	}

	/** Queues the first size bytes of data as one datagram to the server, sent off the calling thread. */
	public void SendMsg(byte[] data, int size) {
		// The bytes are copied now because the capture thread refills the same array on its next
		// read, before the queued task may run.
		final DatagramPacket packet = new DatagramPacket(Arrays.copyOf(data, size), size, server);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					socket.send(packet);
				} catch (IOException e) {
					Log.e("micPhone", "SendMsg", e);
				}
			}
		});
	}

	/** Waits for the next datagram on the socket. */
	public void Receive(DatagramPacket packet) throws IOException {
		socket.receive(packet);
	}
}
