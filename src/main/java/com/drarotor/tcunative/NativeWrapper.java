package com.drarotor.tcunative;

/** JNI bridge to the native SocketCAN library tcunative. */
public class NativeWrapper {

	private static final NativeWrapper INSTANCE = new NativeWrapper();

	static {
		// This runs when the class is first used, before any native call. A missing library throws
		// UnsatisfiedLinkError.
		System.loadLibrary("tcunative");
	}

	private NativeWrapper() {
	}

	public static NativeWrapper getInstance() {
		return INSTANCE;
	}

	/** Returns the socket, or a negative number; filterIds hold the mask high, the id low. */
	public native int socketcanOpen(String name, long[] filterIds, int filterCount, int readTimeout, int writeTimeout);

	public native void socketcanClose(int fd);

	/** Returns 0 when the whole frame went out, else a negative number. */
	public native int socketcanWrite(int fd, byte[] frame);

	/** Returns a 4-byte status, 0 for a frame, then the frame. */
	public native byte[] socketcanRead(int fd);
}
