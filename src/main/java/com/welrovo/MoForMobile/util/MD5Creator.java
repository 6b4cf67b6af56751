/*
 * Hashes with MD5 and writes the 16-byte digest as 32 lowercase hex characters. String2MD5 hashes
 * a text's UTF-8 bytes, and File2MD5 streams a file in 8192-byte chunks so it is never held whole
 * in memory. Missing MD5 or UTF-8 support becomes an IllegalStateException, while file errors pass
 * out as IOException.
 */
package com.welrovo.MoForMobile.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashes as 32 lowercase hex characters: of a text (UTF-8) or of a file's bytes.
 */
public class MD5Creator {

	public static String String2MD5(String text) {
		MessageDigest digest = newDigest();
		try {
			digest.update(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return toHex(digest.digest());
	}

	public static String File2MD5(String path) throws IOException {
		MessageDigest digest = newDigest();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking gives a value from 0 to 255, and %02x pads it to two digits: byte 10 becomes
			// "0a" and byte -1 becomes "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
