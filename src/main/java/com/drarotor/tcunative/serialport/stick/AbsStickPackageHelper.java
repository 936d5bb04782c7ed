package com.drarotor.tcunative.serialport.stick;

import java.io.InputStream;

/**
 * Package the data obtained from the serial port into frames
 */
public interface AbsStickPackageHelper {

	/** Returns null means is processing, returns a byte array means unpacking is completed */
	byte[] execute(InputStream is);
}
