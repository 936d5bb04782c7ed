/*
 * Wraps one SocketCAN channel around NativeWrapper: open packs the filters and keeps the returned
 * descriptor, write turns each CanFrame into a 17-byte array, and read parses a native array back
 * into a CanFrame. A negative native_fd means closed, and write and read then return false or
 * null.
 */
package com.drarotor.tcunative.canbus;

import com.drarotor.tcunative.NativeWrapper;

import java.util.List;

public class SocketCan {

	int native_fd = -1;
	private final String name;
	private final NativeWrapper canNative = NativeWrapper.getInstance();
	
	public SocketCan(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/** Layout: id (4 bytes, little-endian), error, remote, extended, reserved, length, 8 data bytes */
	private byte[] canFrameToNativeFrame(CanFrame frame) {
		byte[] bytes = new byte[17];
		long id = frame.canId & 0xFFFFFFFFL;
		bytes[0] = (byte) (id & 0xFF);
		bytes[1] = (byte) ((id >> 8) & 0xFF);
		bytes[2] = (byte) ((id >> 16) & 0xFF);
		bytes[3] = (byte) ((id >> 24) & 0xFF);
		bytes[4] = frame.isErrorFrame() ? (byte)1 : (byte)0;
		bytes[5] = frame.isRemoteFrame() ? (byte)1 : (byte)0;
		bytes[6] = frame.isExtendedFrame() ? (byte)1 : (byte)0;
		bytes[7] = 0;
		bytes[8] = (byte) frame.dataLen;
		System.arraycopy(frame.data, 0, bytes, 9, 8);
		return bytes;
	}
	
	public boolean open(List<CanFilter> filters, int readTimeout, int writeTimeout) {
		long[] filterIds = null;
		int filterCount = 0;
		if(filters != null && !filters.isEmpty()) {
			filterCount = filters.size();
			filterIds = new long[filterCount];
			for(int i = 0; i < filterCount; i++) {
				CanFilter filter = filters.get(i);
				// mask in the high 32 bits, id in the low 32 bits
				long id = (filter.canIdMask << 32) & ~0xFFFFFFFFL;
				id |= (filter.canId & 0xFFFFFFFFL);
				filterIds[i] = id;
			}
		}
		native_fd = canNative.socketcanOpen(name, filterIds, filterCount, readTimeout, writeTimeout);
		return (native_fd >= 0);
	}
	
	public boolean isOpen() {
		return (native_fd >= 0);
	}
	
	public void close() {
		if(native_fd >= 0) {
			canNative.socketcanClose(native_fd);
			// Resetting to -1 makes a repeated close do nothing.
			native_fd = -1;
		}
	}
	
	public boolean write(CanFrame frame) {
		if(native_fd >= 0) {
			byte[] bytes = canFrameToNativeFrame(frame);
			int ret = canNative.socketcanWrite(native_fd, bytes);
			if(ret == 0) {
				return true;
			}
		}
		return false;
	}
	
	public boolean write(List<CanFrame> frames) {
		if (frames == null || frames.isEmpty()) {
			return false;
		}
		for (CanFrame frame : frames) {
			// Stops at the first failed frame; frames before it have already been sent.
			if(!write(frame)) {
				return false;
			}
		}
		return true;
	}
	
	public CanFrame read() {
		if(native_fd >= 0) {
			byte[] nativeFrame = canNative.socketcanRead(native_fd);
			// The first four bytes are a little-endian status word, and any nonzero value yields
			// null instead of a frame.
			int error = nativeFrame[0] & 0xFF;
			error |= ((nativeFrame[1] & 0xFF) << 8);
			error |= ((nativeFrame[2] & 0xFF) << 16);
			error |= ((nativeFrame[3] & 0xFF) << 24);
			if(error == 0) {
				CanFrame frame = new CanFrame();
				frame.canId = (nativeFrame[4] & 0xFF);
				frame.canId |= (nativeFrame[5] & 0xFF) << 8;
				frame.canId |= (nativeFrame[6] & 0xFF) << 16;
				// The cast to long before shifting stops a top byte of 0x80 or more from
				// sign-extending into the upper 32 bits of canId.
				frame.canId |= (long) (nativeFrame[7] & 0xFF) << 24;
				if(nativeFrame[8] != 0) {
					frame.setErrorFrame();
				}
				if(nativeFrame[9] != 0) {
					frame.setRemoteFrame();
				}
				if(nativeFrame[10] != 0) {
					frame.setExtendedFrame();
				} else {
					frame.setStandardFrame();
				}
				// Byte 11 is skipped; the length sits at 12 and the eight data bytes at 13 to 20.
				frame.dataLen = nativeFrame[12];
				System.arraycopy(nativeFrame, 13, frame.data, 0, 8);
				return frame;
			}
		}
		return null;
	}
	
}
