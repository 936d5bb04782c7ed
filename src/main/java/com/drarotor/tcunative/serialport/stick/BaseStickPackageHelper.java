/*
 * Returns whatever bytes the stream already holds as one chunk, or null after a 50 ms pause when
 * none are waiting, so a caller can poll it in a loop.
 */
package com.drarotor.tcunative.serialport.stick;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

public class BaseStickPackageHelper implements AbsStickPackageHelper {

	@Override
	public byte[] execute(InputStream is) {
		try {
			int available = is.available();
			if (available <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
			byte[] buffer = new byte[available];
			int size = is.read(buffer);
			if (size <= 0) {
				return null;
			} else {
				return Arrays.copyOf(buffer, size);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
