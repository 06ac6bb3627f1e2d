package de.pelravan.net.utils;

/**
 * IPv4 addresses in dot-decimal form ("192.168.1.2") and as four bytes.
 */
public class NetworkUtils {

	public static boolean isValidDotDecimal(String value) {
		return dotDecimalToByte(value) != null;
	}

	/**
	 * A netmask is a run of ones followed by zeros only.
	 * 
	 * @throws IllegalArgumentException if the value is no dot-decimal address
	 */
	public static boolean isValidNetmask(String value) {
		byte[] netmask = dotDecimalToByte(value);
		if (netmask == null)
			throw new IllegalArgumentException("Invalid dot-decimal address: " + value);
		int inverted = ~toInt(netmask);
		return (inverted & (inverted + 1)) == 0;
	}

	/**
	 * @return the four bytes, or null if the value is not four numbers 0..255 joined by dots (an
	 *         empty gateway, for example)
	 */
	public static byte[] dotDecimalToByte(String value) {
		if (value == null || !value.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
			return null;
		String[] parts = value.split("\\.");
		byte[] ret = new byte[4];
		for (int i = 0; i < 4; i++) {
			int part = Integer.parseInt(parts[i]);
			if (part > 255)
				return null;
			ret[i] = (byte) part;
		}
		return ret;
	}

	public static String byteToDotDecimal(byte[] value) {
		return (value[0] & 0xFF) + "." + (value[1] & 0xFF) + "." + (value[2] & 0xFF) + "." + (value[3] & 0xFF);
	}

	public static byte[] getNetwork(byte[] ip, byte[] netmask) {
		return toBytes(toInt(ip) & toInt(netmask));
	}

	public static byte[] getBroadcast(byte[] ip, byte[] netmask) {
		return toBytes(toInt(ip) | ~toInt(netmask));
	}

	/**
	 * A gateway must lie inside the network and be neither its network nor its broadcast address.
	 */
	public static boolean isValidGateway(byte[] network, byte[] netmask, byte[] gateway) {
		int gw = toInt(gateway);
		return toInt(getNetwork(gateway, netmask)) == toInt(network) && gw != toInt(network)
				&& gw != toInt(getBroadcast(network, netmask));
	}

	private static int toInt(byte[] value) {
		return ((value[0] & 0xFF) << 24) | ((value[1] & 0xFF) << 16) | ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
	}

	private static byte[] toBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
