/*
 * Computes the MD5 digest of a file by streaming it through MessageDigest in 8 KB chunks, and
 * returns it as 32 lower-case hex characters.
 */
package com.pelvevik.update;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	/** Lower-case hex MD5 of the file's bytes. */
	public static String getFileMD5(String filePath) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the file even when a read throws.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// b & 0xff turns the signed byte into 0..255 so %02x always gives two digits; byte -1
			// becomes "ff", not "ffffffff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
