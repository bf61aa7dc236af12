/*
 * Static helpers for a text and binary socket protocol: a four-digit code derived from an IMEI
 * string, the host's first non-loopback IPv4 address, an unused TCP port, and two stream readers.
 * One reader takes a length-prefixed frame capped by CoreConstant.SOCKET_SETTING.TCP_BUFFER_SIZE,
 * and the other takes text up to a terminator. The methods share no state and can be called in any
 * order.
 */
package doro.assistance.core.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

public class CoreCommonUtils {
	/* Generate PASS content */
	public static String generatePASS(final String imei) {
		// Fewer than nine characters would make pos4 negative, so such input returns "", as null
		// and empty input do.
		if (Strings.isEmpty(imei) || imei.length() < 9) {
			return "";
		}
		int len = imei.length();
		int pos1 = len - 3;
		int pos2 = len - 5;
		int pos3 = len - 7;
		int pos4 = len - 9;

		try {
			// Each picked character is replaced by 9 minus its digit value, and the four results
			// are joined in pos1 to pos4 order: for "123456789012345" (length 15), indexes 12, 10,
			// 8 and 6 hold 3, 1, 9 and 7, giving "6802".
			return "" + (9 - Integer.parseInt(String.valueOf(imei.charAt(pos1))))
					+ (9 - Integer.parseInt(String.valueOf(imei.charAt(pos2))))
					+ (9 - Integer.parseInt(String.valueOf(imei.charAt(pos3)))) 
					+ (9 - Integer.parseInt(String.valueOf(imei.charAt(pos4)))); 
		} catch (NumberFormatException e) {
			// A non-digit at any picked position makes the whole result "", never a partial code.
			return "";
		}
	}

	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface anInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = anInterface.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback IPv4 address in enumeration order wins, and IPv6
					// addresses are passed over.
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";

	}

	public static int findFreePort() {
		ServerSocket socket = null;
		try {
			// Port 0 lets the operating system pick an unused port, which getLocalPort then
			// reports.
			socket = new ServerSocket(0);
			socket.setReuseAddress(true);
			int port = socket.getLocalPort();

			try {
				socket.close();
			} catch (IOException e) {
			}
			// Clearing the reference keeps the finally block from closing the socket a second
			// time.
			socket = null;
			return port;
		} catch (IOException e) {
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		throw new IllegalStateException("Could not find a free TCP/IP port to start embedded Jetty HTTP Server on");
	}

	public static byte[] readByteFromInputStream(final InputStream input) throws IOException {
		// readFully waits for every byte of a message that arrives in several segments
		DataInputStream in = new DataInputStream(input);
		byte[] lenbuffer = new byte[4]; 
		in.readFully(lenbuffer, 0, 4);

		// The prefix is little-endian, so bytes 10 00 00 00 (hex) give 16 and bytes 00 01 00 00
		// give 256.
		int length = (lenbuffer[3] & 0xFF) << 24 | (lenbuffer[2] & 0xFF) << 16 | (lenbuffer[1] & 0xFF) << 8
				| (lenbuffer[0] & 0xFF);
		// A set top bit makes the int negative, so both that case and anything over 1048576 are
		// rejected before the buffer is allocated; a length of 0 gives an empty array.
		if (length < 0 || length > CoreConstant.SOCKET_SETTING.TCP_BUFFER_SIZE) {
			throw new IOException("Invalid message length: " + length);
		}
		
		byte[] buf = new byte[length];
		// readFully throws EOFException if the stream ends before length bytes arrive.
		in.readFully(buf, 0, length);
		return buf;
	}

	public static String readStringFromInputStream(InputStream input) throws IOException {
		String dataUpload = "";
		int bytesRead = 0;
		int totalRead = 0;
		byte[] read_data = new byte[256];
		StringBuilder sb = new StringBuilder();
		// Reads until the terminator is seen; gives up with "" once 512 bytes have been read without it
		while ((totalRead < 512) && ((bytesRead = input.read(read_data)) > 0)) {
			totalRead += bytesRead;
			sb.append(new String(read_data, 0, bytesRead, "UTF-8"));
			// The terminator searched is the literal <\ACK>, which is not CoreConstant's <ACK>
			// tag.
			if (sb.toString().indexOf("<\\ACK>") > 0) {
				dataUpload = sb.toString();
				break;
			}
		}
		// On a match this is all the text read, including the terminator and anything after it;
		// end of stream before a match gives "".
		return dataUpload;
	}
}
