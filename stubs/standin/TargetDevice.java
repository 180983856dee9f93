/*
 * run() accepts connections and gives each its own thread, whose Serve loop answers one frame at a
 * time through Answer, which calls the synchronized Read or Write. Unit and channel items resolve
 * through the selections in 827 and 836, and an out-of-range selection is refused with code 9.
 * Items 826 and 835 are counted from the lists and refuse writes. Writing 824 or 833 adds or
 * removes a unit or channel before the value is stored. Links and DropLinks let a test count and
 * cut open connections.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the target: the controller that serves the applet and holds the configuration that
 * it edits. Not the controller itself, only a plain Modbus TCP server on the loopback address that
 * speaks modbus.mod's format (0x41 read item, 0x42 write item) over one shared configuration, and
 * prints each write it takes.
 *
 * Items 801 to 827 are system-wide, 828 to 836 belong to the unit selected by 827, and 837 to 867
 * to the channel selected by 836 in that unit.
 */
public class TargetDevice extends Thread {

	//	Exception codes, as modbus.mod reads them
	static final int ILLEGAL_FUNCTION = 1;
	static final int ILLEGAL_DATA_ADDRESS = 2;
	static final int ILLEGAL_DATA_VALUE = 3;
	static final int ILLEGAL_OBJECT_INSTANCE = 9;

	//	Items that hold text; every other item holds a number
	static final List<Integer> TEXT = Arrays.asList(803, 806, 809, 810, 811, 812, 813, 828, 837, 844);

	private final Map<Integer, String> sys = new HashMap<Integer, String>();
	private final List<Unit> units = new ArrayList<Unit>();
	private final List<Socket> links = new ArrayList<Socket>();
	private final ServerSocket server;

	private static class Unit {
		final Map<Integer, String> items = new HashMap<Integer, String>();
		final List<Map<Integer, String>> chns = new ArrayList<Map<Integer, String>>();
	}

	private static class Refused extends Exception {
		final int code;

		Refused(final int code) {
			this.code = code;
		}
	}

	public static void main(final String[] args) throws IOException {
		new TargetDevice(502).start();
	}

	public TargetDevice(final int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Put(sys, "801=0", "802=0", "803=Controller", "804=1001", "805=47808", "806=0.0.0.0", "807=60",
				"808=0", "809=192.168.1.100", "810=255.255.255.0", "811=192.168.1.1", "812=192.168.1.1",
				"813=0.0.0.0", "814=3", "815=1", "816=0", "817=1000", "818=10", "819=0", "820=500",
				"821=5000", "822=50", "823=16", "824=0", "825=1", "826=0", "827=0");
		final Unit main = NewUnit("Main Unit", 0, 1, 4);
		for (int i = 0; i < 4; i++) {
			Put(main.chns.get(i), "837=Input " + (i + 1), "840=" + (i + 1), "850=" + (40001 + 2 * i));
		}
		units.add(main);
		final Unit virt = NewUnit("User Virtual", 2, 8, 0);
		virt.chns.add(Put(NewChannel(12), "837=Zone Temp", "840=840001", "842=64", "843=0.5",
				"844=Zone temperature", "850=40001", "851=2", "853=2"));
		virt.chns.add(Put(NewChannel(10), "837=Fan Status", "840=810001", "841=3", "844=Supply fan",
				"850=10001", "867=1"));
		units.add(virt);
	}

	//	Sets items from "item=value" texts
	private static Map<Integer, String> Put(final Map<Integer, String> m, final String... items) {
		for (final String s : items) {
			final int eq = s.indexOf('=');
			m.put(Integer.valueOf(s.substring(0, eq)), s.substring(eq + 1));
		}
		return m;
	}

	private static Map<Integer, String> NewChannel(final int chn_type) {
		final Map<Integer, String> c = new HashMap<Integer, String>();
		for (int i = 837; i <= 867; i++) {
			c.put(i, TEXT.contains(i) ? "" : "0");
		}
		return Put(c, "838=" + chn_type, "842=95", "851=1", "853=1");
	}

	private static Unit NewUnit(final String name, final int type, final int addr, final int chn_qty) {
		final Unit u = new Unit();
		for (int i = 828; i <= 836; i++) {
			u.items.put(i, "0");
		}
		Put(u.items, "828=" + name, "829=" + type, "830=" + addr, "834=12");
		for (int i = 0; i < chn_qty; i++) {
			u.chns.add(NewChannel(12));
		}
		return u;
	}

	private static int Num(final String s) {
		return new BigDecimal(s.trim()).intValue();
	}

	private Unit SelUnit() throws Refused {
		final int u = Num(sys.get(827));
		if (u < 0 || u >= units.size()) {
			throw new Refused(ILLEGAL_OBJECT_INSTANCE);
		}
		return units.get(u);
	}

	private int SelChn(final Unit u) throws Refused {
		final int c = Num(u.items.get(836));
		if (c < 0 || c >= u.chns.size()) {
			throw new Refused(ILLEGAL_OBJECT_INSTANCE);
		}
		return c;
	}

	//	The items that hold item
	private Map<Integer, String> Items(final int item) throws Refused {
		if (item < 801 || item > 867) {
			throw new Refused(ILLEGAL_DATA_ADDRESS);
		}
		if (item <= 827) {
			return sys;
		}
		final Unit u = SelUnit();
		return (item <= 836) ? u.items : u.chns.get(SelChn(u));
	}

	synchronized String Read(final int item) throws Refused {
		final Map<Integer, String> m = Items(item);
		if (item == 826) {
			return Integer.toString(units.size());
		}
		if (item == 835) {
			return Integer.toString(SelUnit().chns.size());
		}
		return m.get(item);
	}

	synchronized void Write(final int item, final String value) throws Refused {
		final Map<Integer, String> m = Items(item);
		if (item == 826 || item == 835) {
			throw new Refused(ILLEGAL_DATA_ADDRESS);
		}
		if (!TEXT.contains(item)) {
			try {
				Num(value);
			} catch (final NumberFormatException e) {
				throw new Refused(ILLEGAL_DATA_VALUE);
			}
		}
		if (item == 824) {
			UnitCommand(Num(value));
		}
		if (item == 833) {
			ChannelCommand(Num(value));
		}
		m.put(item, value);
		System.out.println("write " + item + " = " + value);
		if (item == 802 && Num(value) == 4) {
			System.out.println("restart");
		}
	}

	//	0 adds a unit of the type in 825, 1 removes the selected unit
	private void UnitCommand(final int cmd) throws Refused {
		if (cmd == 0) {
			final int type = Num(sys.get(825));
			int pos = units.size();
			if (type == 1) {	//	Expansion units go after the last main or expansion unit
				pos = 0;
				for (int i = 0; i < units.size(); i++) {
					if (Num(units.get(i).items.get(829)) != 2) {
						pos = i + 1;
					}
				}
			}
			units.add(pos, NewUnit("Expansion Unit", type, pos + 1, (type == 1) ? 8 : 0));
		} else if (cmd == 1) {
			units.remove(SelUnit());
		} else {
			throw new Refused(ILLEGAL_DATA_VALUE);
		}
	}

	//	0 adds a channel of the type in 834 at the end, 1 removes the selected channel
	private void ChannelCommand(final int cmd) throws Refused {
		final Unit u = SelUnit();
		if (cmd == 0) {
			u.chns.add(NewChannel(Num(u.items.get(834))));
		} else if (cmd == 1) {
			u.chns.remove(SelChn(u));
		} else {
			throw new Refused(ILLEGAL_DATA_VALUE);
		}
	}

	byte[] Answer(final byte[] pdu) {
		final int fc = pdu[0] & 0xFF;
		final int item = ((pdu[1] & 0xFF) << 8) | (pdu[2] & 0xFF);
		try {
			switch (fc) {
			case 0x41:
				final byte[] text = Read(item).getBytes(StandardCharsets.US_ASCII);
				final byte[] ans = new byte[2 + text.length];
				ans[0] = pdu[0];
				ans[1] = (byte) text.length;
				System.arraycopy(text, 0, ans, 2, text.length);
				return ans;
			case 0x42:
				Write(item, new String(pdu, 4, pdu[3] & 0xFF, StandardCharsets.US_ASCII));
				return new byte[] {pdu[0], pdu[1], pdu[2]};
			default:
				throw new Refused(ILLEGAL_FUNCTION);
			}
		} catch (final Refused r) {
			return new byte[] {(byte) (fc | 0x80), (byte) r.code};
		}
	}

	public void run() {
		try {
			while (true) {
				final Socket s = server.accept();
				synchronized (links) {
					links.add(s);
				}
				new Thread() {
					public void run() {
						Serve(s);
					}
				}.start();
			}
		} catch (final IOException e) {
			//	Closed
		}
	}

	private void Serve(final Socket s) {
		try {
			final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				final int id = in.readUnsignedShort();
				in.readUnsignedShort();
				final byte[] pdu = new byte[in.readUnsignedShort() - 1];
				final int unit_id = in.readUnsignedByte();
				in.readFully(pdu);
				final byte[] ans = Answer(pdu);
				out.writeShort(id);
				out.writeShort(0);
				out.writeShort(ans.length + 1);
				out.writeByte(unit_id);
				out.write(ans);
				out.flush();
			}
		} catch (final IOException e) {
			DropLink(s);
		}
	}

	private void DropLink(final Socket s) {
		try {
			s.close();
		} catch (final IOException e) {}
		synchronized (links) {
			links.remove(s);
		}
	}

	//	Number of open connections
	public int Links() {
		synchronized (links) {
			return links.size();
		}
	}

	//	Closes every connection, as when the target's network drops
	public void DropLinks() {
		synchronized (links) {
			for (final Socket s : new ArrayList<Socket>(links)) {
				DropLink(s);
			}
		}
	}

	public void Close() throws IOException, InterruptedException {
		server.close();
		join();
		DropLinks();
	}
}
