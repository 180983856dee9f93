package modbus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Modbus TCP link to the target's configuration items.
 *
 * Each frame is an MBAP header (transaction id, protocol id 0, length of what follows, unit id;
 * big-endian) and a PDU, with two of the function codes that Modbus leaves to users:
 *	0x41 read item:		request = item number (2 bytes)
 *						answer  = byte count (1 byte) + the value as ASCII text
 *	0x42 write item:	request = item number (2 bytes) + byte count (1 byte) + the value as ASCII text
 *						answer  = the item number (2 bytes)
 *	exception answer:	the function code + 0x80, then the exception code (1 byte)
 * A whole number travels as its decimal text.
 */
public class mod {

	static final int READ_ITEM = 0x41;
	static final int WRITE_ITEM = 0x42;
	static final int UNIT_ID = 1;

	/**
	 * Failures that the target reports; the text is what the user reads in the error label.
	 */
	public enum err {
		ILLEGAL_FUNCTION(1, "Illegal function"),
		ILLEGAL_DATA_ADDRESS(2, "Illegal data address"),
		ILLEGAL_DATA_VALUE(3, "Illegal data value"),
		//	Not a standard Modbus code: the target has no such unit or channel
		ILLEGAL_OBJECT_INSTANCE(9, "Illegal unit or channel"),
		//	Any other failure
		COMM_ERROR(0, "Communication error");

		final int code;
		final String text;

		err(final int code, final String text) {
			this.code = code;
			this.text = text;
		}

		public static err getObj(final String text) {
			for (final err e : values()) {
				if (e.text.equals(text)) {
					return e;
				}
			}
			return COMM_ERROR;
		}
	}

	/**
	 * One connection to the target; the methods are synchronized, so one request runs at a time.
	 */
	public static class device {
		private Socket sock;
		private DataInputStream in;
		private DataOutputStream out;
		private int trans_id;
		private int def_timeout;
		private int timeout;

		//	timeout in seconds, for the connect and as the default response timeout
		public synchronized void Connect(final String host, final int port, final int timeout) {
			final Socket s = new Socket();

			Disconnect();
			def_timeout = timeout * 1000;
			this.timeout = def_timeout;
			try {
				s.connect(new InetSocketAddress(host, port), def_timeout);
				in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				sock = s;
			} catch (final IOException e) {
				//	Stays disconnected; callers check IsConnected()
				try {
					s.close();
				} catch (final IOException ex) {}
			}
		}

		public synchronized boolean IsConnected() {
			return sock != null;
		}

		public synchronized void Disconnect() {
			if (sock != null) {
				try {
					sock.close();
				} catch (final IOException e) {}
				sock = null;
			}
		}

		//	Response timeout in ms for the requests that follow; -1 restores the default
		public synchronized void SetTimeout(final int ms) {
			timeout = (ms < 0) ? def_timeout : ms;
		}

		public synchronized String ReadCfgStr(final int item) throws IOException {
			final byte[] ans = Request(new byte[] {(byte) READ_ITEM, (byte) (item >> 8), (byte) item});

			return new String(ans, 2, ans[1] & 0xFF, StandardCharsets.US_ASCII);
		}

		public synchronized int ReadCfgInt(final int item) throws IOException {
			return Integer.parseInt(ReadCfgStr(item).trim());
		}

		//	Returns 0 when the target took the value, -1 when not connected
		public synchronized int WriteCfg(final int item, final String value) throws IOException {
			final byte[] text = value.getBytes(StandardCharsets.US_ASCII);
			final byte[] pdu = new byte[4 + text.length];

			if (!IsConnected()) {
				return -1;
			}
			pdu[0] = (byte) WRITE_ITEM;
			pdu[1] = (byte) (item >> 8);
			pdu[2] = (byte) item;
			pdu[3] = (byte) text.length;
			System.arraycopy(text, 0, pdu, 4, text.length);
			Request(pdu);
			return 0;
		}

		public synchronized int WriteCfg(final int item, final int value) throws IOException {
			return WriteCfg(item, Integer.toString(value));
		}

		//	Sends one request and returns the answer's PDU. A failed link is dropped.
		private byte[] Request(final byte[] pdu) throws IOException {
			final byte[] ans;

			if (sock == null) {
				throw new IOException("Target not connected");
			}
			try {
				trans_id = (trans_id + 1) & 0xFFFF;
				sock.setSoTimeout(timeout);
				out.writeShort(trans_id);
				out.writeShort(0);
				out.writeShort(pdu.length + 1);
				out.writeByte(UNIT_ID);
				out.write(pdu);
				out.flush();
				final int id = in.readUnsignedShort();
				in.readUnsignedShort();
				final int len = in.readUnsignedShort();
				in.readUnsignedByte();
				ans = new byte[len - 1];
				in.readFully(ans);
				if (id != trans_id || (ans[0] & 0x7F) != pdu[0]) {
					throw new IOException("unexpected answer");
				}
			} catch (final SocketTimeoutException e) {
				Disconnect();
				throw new IOException("Target not responding");
			} catch (final EOFException e) {
				Disconnect();
				throw new IOException("Target closed the link");
			} catch (final IOException e) {
				Disconnect();
				throw new IOException("Target link lost: " + e.getMessage());
			}
			if ((ans[0] & 0x80) != 0) {
				for (final err e : err.values()) {
					if (e.code == (ans[1] & 0xFF)) {
						throw new IOException(e.text);
					}
				}
				throw new IOException(err.COMM_ERROR.text);
			}
			return ans;
		}
	}
}
