package com.branetec.lgvrtv.config;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileManager {

	/**
	 * Copies the asset to ConstVar.filePath + assetName, replacing an older copy.
	 */
	public static void copyFileToSd(AssetManager assetManager, String assetName) throws Exception {
		InputStream in = assetManager.open(assetName);
		OutputStream out = new FileOutputStream(ConstVar.filePath + assetName);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
