package de.pelravan.net.utils;

/**
 * KNX/EIB physical addresses "area.line.device" (0-15, 0-15, 0-255), stored as the int
 * area << 12 | line << 8 | device.
 */
public class EibUtils {

	public static boolean isValidPhysicalAddress(String address) {
		if (address == null || !address.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
			return false;
		String[] parts = address.split("\\.");
		return Integer.parseInt(parts[0]) <= 15 && Integer.parseInt(parts[1]) <= 15 && Integer.parseInt(parts[2]) <= 255;
	}

	public static String getPhysicalAddressString(int address) {
		return ((address >> 12) & 0xF) + "." + ((address >> 8) & 0xF) + "." + (address & 0xFF);
	}

	/**
	 * @return the int of a valid address, 0 for any other text
	 */
	public static int getPhysicalAddressInteger(String address) {
		if (!isValidPhysicalAddress(address))
			return 0;
		String[] parts = address.split("\\.");
		return (Integer.parseInt(parts[0]) << 12) | (Integer.parseInt(parts[1]) << 8) | Integer.parseInt(parts[2]);
	}
}
