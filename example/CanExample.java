import com.drarotor.tcunative.canbus.CanFrame;
import com.drarotor.tcunative.canbus.SocketCan;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes frames given as ID#DATA (hex; more than 3 id digits: extended) on an interface and prints
 * each frame that a second socket reads, until a read times out.
 */
public class CanExample {

	public static void main(String[] args) {
		SocketCan rx = new SocketCan(args[0]);
		SocketCan tx = new SocketCan(args[0]);
		if (!rx.open(null, 200, 200) || !tx.open(null, 200, 200)) {
			System.err.println("Can't open " + args[0]);
			System.exit(1);
		}
		List<CanFrame> frames = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			// The -1 limit keeps an empty data part, so "123#" gives a frame with no data instead
			// of failing on parts[1].
			String[] parts = args[i].split("#", -1);
			CanFrame frame = new CanFrame();
			frame.setId(Long.parseLong(parts[0], 16));
			// Only ids of at most three digits are made standard: "123" is standard, "0123" stays
			// extended.
			if (parts[0].length() <= 3) {
				frame.setStandardFrame();
			}
			// Two hex digits make one byte; an odd last digit is dropped, so "abc" gives the
			// single byte 0xab.
			frame.dataLen = parts[1].length() / 2;
			for (int j = 0; j < frame.dataLen; j++) {
				frame.data[j] = (byte) Integer.parseInt(parts[1].substring(2 * j, 2 * j + 2), 16);
			}
			frames.add(frame);
		}
		tx.write(frames);
		// Read returns null once the read timeout passes with no frame, which ends the loop.
		for (CanFrame frame = rx.read(); frame != null; frame = rx.read()) {
			System.out.println(frame);
		}
		rx.close();
		tx.close();
	}
}
