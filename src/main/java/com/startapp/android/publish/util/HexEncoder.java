package com.startapp.android.publish.util;

import android.util.Base64;

/**
 * Encodes bytes as text; the flags are android.util.Base64's.
 */
public class HexEncoder {

	public static String encode(byte[] bytes, int flags) {
		return Base64.encodeToString(bytes, flags);
	}
}
