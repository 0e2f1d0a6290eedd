/*
 * Stand-in for com.ndktools.javamd5.Mademd5 (an NDK MD5 helper), which no registry serves. It
 * computes the MD5 digest with java.security.MessageDigest.
 */
package com.ndktools.javamd5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Mademd5 {

	/** MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits. */
	public String toMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
