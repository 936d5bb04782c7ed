/*
 * Holds one CAN receive filter as two 32-bit words: the low 29 bits carry the identifier and its
 * mask, and bits 31, 30 and 29 carry the extended, remote and error flags.
 */
package com.drarotor.tcunative.canbus;

public class CanFilter {

	public long canId;
	public long canIdMask;
	
	public CanFilter() {
		canId = 0;
		canIdMask = 0x40000000L;
	}

	public void clear() {
		canId = 0;
		canIdMask = 0;
	}
	
	/**
	 * 设置筛选ID, 无效ID会被自动屏蔽
	 * @param id   0x00000000~0x1FFFFFFF
	 */
	public void setId(long id) {
		canId = id & 0x1FFFFFFFL;
	} 
	
	/**
	 *设置筛选ID掩码
	 * @param idMask  0x00000000~0x1FFFFFFF
	 */
	public void setIdMask(long idMask) {
		// Replaces only the low 29 bits, so flag bits already set by the frame-type setters
		// survive in either call order.
		canIdMask &= ~0x1FFFFFFFL;
		canIdMask |= (idMask & 0x1FFFFFFFL);
	} 
	
	/** 接收标准帧 */
	public void setStandardFrame() {
		canId &= ~0x80000000L;
		canIdMask |= 0x80000000L;
	}

	/** 接收扩展帧 */
	public void setExtendedFrame() {
		canId |= 0x80000000L;
		canIdMask |= 0x80000000L;
	}

	/** 接收远程帧 */
	public void setRemoteFrame() {
		canId |= 0x40000000L;
		canIdMask |= 0x40000000L;
	}

	/** 接收非错误帧 */
	public void setDataFrame() {
		canId &= ~0x20000000L;
		canIdMask |= 0x20000000L;
	}
	
	/** 只接收错误帧 */
	public void setErrorFrame() {
		canId |= 0x20000000L;
		canIdMask |= 0x20000000L;
	}
	
}
