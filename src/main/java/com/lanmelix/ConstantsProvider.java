package com.lanmelix;

/**
 * Provides constants that are stored as encoded strings and decoded at runtime.
 */

class ConstantsProvider implements EndpointConstants {

	private static char[] e_c = new char[]{};
	private static int e_k = 85;
	private static boolean e_d_direction = true;
	private static boolean e_r_direction = true;

	// Decodes the encoded string s_d with the table e_c and the key e_k
	private static String decode(String s_d) {
		try {
			byte[] s_d_c = s_d.getBytes("");

			char[] table = e_c;

			int s_d_l = s_d_c.length;
			char[] s_d_t = new char[s_d_l];

			final int s_d_k = e_k;

			if (e_d_direction) {
				for (int i = 0; i < s_d_l; ++i) {
					s_d_t[i] = (char) (table[s_d_c[s_d_l - 1 - i] + 127] - s_d_k);
				}
			}
			else if (e_r_direction) {
				for (int i = 0; i < s_d_l; ++i) {
					s_d_t[i] = (char) (table[s_d_c[s_d_l - 1 - i] - 127] - s_d_k);
				}
			}
			else {
				for (int i = 0; i < s_d_l; ++i) {
					s_d_t[i] = (char) (table[s_d_c[s_d_l - 1 - i] - 127] - s_d_k);
				}
			}

			return new String(s_d_t);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final String getTitle() {
		return decode("").intern();
	}

	@Override
	public final String getSubtitle() {
		return decode("").intern();
	}

	@Override
	public final int getVariant() {
		return 11;
	}

	@Override
	public final String getCrashReportPath() {
		return decode("").intern();
	}

	@Override
	public final String getActivationPath() {
		return decode("").intern();
	}

	@Override
	public final String getBaseUrl() {
		return decode("").intern();
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
