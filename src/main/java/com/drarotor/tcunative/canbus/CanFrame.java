/*
 * Holds one CAN frame for SocketCan: the raw id, up to eight data bytes and frame-type flags. A
 * new frame defaults to an extended data frame with eight bytes.
 */
package com.drarotor.tcunative.canbus;

public class CanFrame {

	public long canId;
	public byte[] data = new byte[8];
	public int dataLen;
	
	private boolean extFrame;
	private boolean dataFrame;
	private boolean remoteFrame;
	
	public CanFrame() {
		canId = 0;
		dataLen = 8;
		extFrame = true;
		dataFrame = true;
		remoteFrame = false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append ("[" + String.format("%08x", canId));
		// dataLen must stay within 0 to 8 because data is fixed at eight bytes; for example, id
		// 0x123 with dataLen 2 and bytes 1, 2 prints [00000123 01 02].
		for (int i = 0; i < dataLen; i++) {
			sb.append(" ");
			sb.append(String.format("%02x", data[i]));
		}
		sb.append("]");
		return sb.toString();
	}
	
	public void setId(long id) {
		canId = id;
	}
	
	public long getId() {
		return canId;
	}
	
	public boolean isExtendedFrame() {
		return extFrame;
	}
	
	public boolean isStandardFrame() {
		return !extFrame;
	}
	
	public boolean isRemoteFrame() {
		return remoteFrame;
	}
	
	public boolean isDataFrame() {
		return dataFrame;
	}
	
	public boolean isErrorFrame() {
		return !dataFrame;
	}
	
	public void setStandardFrame() {
		extFrame = false;
	}
	
	public void setExtendedFrame() {
		extFrame = true;
	}
	
	public void setRemoteFrame() {
		remoteFrame = true;
	}
	
	public void setDataFrame() {
		dataFrame = true;
	}
	
	public void setErrorFrame() {
		dataFrame = false;
	}
}
