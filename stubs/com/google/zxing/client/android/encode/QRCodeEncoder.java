// Stand-in for the zxing Android app class of the same name (the app classes are not served by any
// registry; zxing core is). Encodes the intent's ENCODE_DATA in its ENCODE_FORMAT with zxing core,
// black on white, dimension x dimension pixels.
package com.google.zxing.client.android.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRCodeEncoder {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final String contents;
	private final BarcodeFormat format;
	private final int dimension;
	/** Kept from the callers' signature; only text contents are encoded here. */
	private final boolean useVCard;

	public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
		this.contents = intent.getStringExtra("ENCODE_DATA");
		this.format = BarcodeFormat.valueOf(intent.getStringExtra("ENCODE_FORMAT"));
		this.dimension = dimension;
		this.useVCard = useVCard;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		// No hints are given, whereas zxing's own encoder adds a UTF-8 CHARACTER_SET hint when any
		// character is above U+00FF.
		BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
