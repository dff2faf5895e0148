package com.branetec.lgvrtv.config;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileManager {

	/**
	 * Copies the asset to ConstVar.filePath + assetName, replacing an older copy.
	 */
	public static void copyFileToSd(AssetManager assetManager, String assetName) throws Exception {
		copyFile(assetManager, assetName, new File(ConstVar.filePath + assetName));
	}

	/**
	 * Copies the asset to dest, replacing an older copy.
	 */
	public static void copyFile(AssetManager assetManager, String assetName, File dest) throws Exception {
		InputStream in = assetManager.open(assetName);
		OutputStream out = new FileOutputStream(dest);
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
