package com.drarotor.tcunative.serialport.stick;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.UncheckedIOException;

import org.junit.Test;

public class BaseStickPackageHelperTest {

	@Test
	public void executeReturnsBufferedBytesOrNull() {
		BaseStickPackageHelper helper = new BaseStickPackageHelper();
		assertArrayEquals(new byte[] {1, 2, 3}, helper.execute(new ByteArrayInputStream(new byte[] {1, 2, 3})));
		assertNull(helper.execute(new ByteArrayInputStream(new byte[0])));
		// available() may report more than one read returns
		assertArrayEquals(new byte[] {1, 2}, helper.execute(new ByteArrayInputStream(new byte[] {1, 2}) {
			@Override
			public int available() {
				return 4;
			}
		}));
	}

	@Test(expected = UncheckedIOException.class)
	public void executeReportsStreamFailure() throws Exception {
		BufferedInputStream closed = new BufferedInputStream(new ByteArrayInputStream(new byte[] {1}));
		closed.close();
		new BaseStickPackageHelper().execute(closed);
	}
}
