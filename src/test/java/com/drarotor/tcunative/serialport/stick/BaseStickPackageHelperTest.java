/*
 * Checks that execute returns all bytes the stream holds, for example 1, 2, 3, and returns null
 * rather than an empty array when the stream is empty.
 */
package com.drarotor.tcunative.serialport.stick;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class BaseStickPackageHelperTest {

	@Test
	public void executeReturnsBufferedBytesOrNull() {
		BaseStickPackageHelper helper = new BaseStickPackageHelper();
		assertArrayEquals(new byte[] {1, 2, 3}, helper.execute(new ByteArrayInputStream(new byte[] {1, 2, 3})));
		assertNull(helper.execute(new ByteArrayInputStream(new byte[0])));
	}
}
