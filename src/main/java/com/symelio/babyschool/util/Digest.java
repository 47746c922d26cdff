package com.symelio.babyschool.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for verification codes, session ids and the device id.
 */
public class Digest {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits, e.g. "123456" gives
	 * "e10adc3949ba59abbe56e057f20f883e".
	 */
	public static String md5(String src) throws CipherException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bts = md.digest(src.getBytes("UTF-8"));
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < bts.length; i++) {
				int v = bts[i] & 0xff;
				if (v < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(v));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new CipherException("md5 failed", e);
		} catch (UnsupportedEncodingException e) {
			throw new CipherException("md5 failed", e);
		}
	}
}
