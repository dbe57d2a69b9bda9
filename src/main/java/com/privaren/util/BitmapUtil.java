/*
 * Bitmap helpers that build ARGB_8888 bitmaps. One redraws a source at a given alpha over pixels
 * of one exact colour, and one creates a bitmap filled with a colour.
 */
package com.privaren.util;

import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Xfermode;

public class BitmapUtil {

	public static class BitmapConverter {
		
		public static Bitmap copyAlphabet(Bitmap bpSrc, int nclrTransparent, int nAlpha) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);			
			
			// TARGET mode with tolerance 0 limits drawing to destination pixels that exactly equal
			// nclrTransparent.
			Xfermode xf = new AvoidXfermode(nclrTransparent, 0, AvoidXfermode.Mode.TARGET);
			paint.setXfermode(xf);
			paint.setAlpha(nAlpha);
			
			// The copy is mutable so a Canvas can draw into it. Drawing bpSrc onto its own copy
			// changes only the matched pixels.
			Bitmap bpHR = bpSrc.copy(Bitmap.Config.ARGB_8888, true);
			Canvas cvsCanvas = new Canvas(bpHR);
			cvsCanvas.drawBitmap(bpSrc, 0, 0, paint);
			
			return bpHR;
		}
		
		public static Bitmap createAlphabet(int nWidth, int nHeight, int nclrTransparent, int nAlpha) {
			Bitmap bpHR = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas cvsCanvas = new Canvas(bpHR);
			cvsCanvas.drawColor(nclrTransparent);
			
			return bpHR;
		}
	};
}
