/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes.
 */
package com.obnotix.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要。
 */
public class MD5 {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 字符串UTF-8字节的MD5，32位大写十六进制；null按空串。 */
	public String getMD5ofStr(String text) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5.
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Each byte becomes two characters, high nibble first. Masking after the shift removes
			// sign extension, so byte -1 gives FF rather than a negative index.
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[digest[i] & 0x0F];
		}
		return new String(out);
	}
}
