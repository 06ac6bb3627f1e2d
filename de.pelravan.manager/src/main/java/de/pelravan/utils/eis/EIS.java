package de.pelravan.utils.eis;

/**
 * EIS types of an address; the key is the text written to ESF and ESF+ files.
 */
public enum EIS {
	EIS_UNDEF("Uncertain"),
	EIS_1("EIS 1 'Switching' (1 Bit)");

	public static final EIS[] EIS_ARRAY = values();

	private final String key;

	private EIS(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * An unknown key gives EIS_UNDEF.
	 */
	public static EIS getEisForKey(String key) {
		for (EIS eis : EIS_ARRAY) {
			if (eis.key.equals(key))
				return eis;
		}
		return EIS_UNDEF;
	}

	public String toString() {
		return key;
	}
}
