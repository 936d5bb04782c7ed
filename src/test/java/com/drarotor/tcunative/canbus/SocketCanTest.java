/*
 * Tests SocketCan on can0 by having tx write frames that rx or a filtered socket then reads back
 * in order. A null from read marks the end once the 100 ms read timeout passes. Shared sockets are
 * closed after every test, whether or not that test opened them.
 */
package com.drarotor.tcunative.canbus;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** Runs on the interface can0 of the stand-in in stubs/. */
public class SocketCanTest {

	/**
	 * Both sockets use the same interface, and the tests rely on rx receiving the frames tx
	 * writes.
	 */
	private final SocketCan rx = new SocketCan("can0");
	private final SocketCan tx = new SocketCan("can0");

	/**
	 * This also runs after failuresAreRefused has already closed tx, so the tests expect a second
	 * close to be harmless.
	 */
	@After
	public void closeAll() {
		rx.close();
		tx.close();
	}

	/**
	 * Data ints are cast to byte, so 0xab is stored as -85. Only ext false needs an extra call;
	 * with ext true, the first test reads the frame back as extended.
	 */
	private static CanFrame frame(long id, boolean ext, int... data) {
		CanFrame frame = new CanFrame();
		frame.setId(id);
		if (!ext) {
			frame.setStandardFrame();
		}
		frame.dataLen = data.length;
		for (int i = 0; i < data.length; i++) {
			frame.data[i] = (byte) data[i];
		}
		return frame;
	}

	@Test
	public void frameWrittenIsReadUntilTimeout() {
		assertTrue(rx.open(null, 100, 100));
		assertTrue(tx.open(null, 100, 100));
		CanFrame remote = frame(0x7ff, false);
		remote.setRemoteFrame();
		assertTrue(tx.write(Arrays.asList(frame(0x18fef100, true, 0x01, 0xab, 0x03), remote)));

		CanFrame read = rx.read();
		assertEquals(0x18fef100, read.getId());
		assertTrue(read.isExtendedFrame());
		assertFalse(read.isRemoteFrame());
		assertEquals(3, read.dataLen);
		assertArrayEquals(new byte[] {0x01, (byte) 0xab, 0x03}, Arrays.copyOf(read.data, 3));
		read = rx.read();
		assertEquals(0x7ff, read.getId());
		assertTrue(read.isStandardFrame());
		assertTrue(read.isRemoteFrame());
		assertEquals(0, read.dataLen);
		// No frame is left, so this read returns null after the timeout.
		assertNull(rx.read());
	}

	@Test
	public void filtersPassOnlyMatchingFrames() {
		CanFilter filter = new CanFilter();
		filter.setId(0x123);
		filter.setIdMask(0x7ff);
		// This matches a standard id of 0x123 on all 11 bits, so of the four frames only the
		// standard data frame with payload 1 reaches rx.
		filter.setStandardFrame();
		SocketCan all = new SocketCan("can0");
		assertTrue(rx.open(Collections.singletonList(filter), 100, 100));
		assertTrue(all.open(Collections.singletonList(new CanFilter()), 100, 100));
		assertTrue(tx.open(null, 100, 100));
		CanFrame remote = frame(0x123, false);
		remote.setRemoteFrame();
		tx.write(Arrays.asList(frame(0x123, false, 1), frame(0x123, true, 2), frame(0x124, false, 3), remote));

		assertEquals(1, rx.read().data[0]);
		assertNull(rx.read());
		for (int i = 1; i <= 3; i++) {
			// The default filter passes the three data frames in order, standard and extended, but
			// not the remote frame.
			assertEquals(i, all.read().data[0]);
		}
		assertNull(all.read());
		all.close();
	}

	@Test
	public void failuresAreRefused() {
		SocketCan missing = new SocketCan("nosuchcan");
		assertFalse(missing.open(null, 100, 100));
		assertFalse(missing.isOpen());
		assertTrue(tx.open(null, 100, 100));
		// An empty list is refused, even on an open socket.
		assertFalse(tx.write(Collections.<CanFrame>emptyList()));
		tx.close();
		assertFalse(tx.isOpen());
		assertFalse(tx.write(frame(0x123, false, 1)));
		assertNull(tx.read());
	}

	@Test
	public void frameToString() {
		// The id is printed as bare lowercase hex and each data byte as two hex digits.
		assertEquals("[18fef100 01 ab]", frame(0x18fef100, true, 0x01, 0xab).toString());
	}
}
