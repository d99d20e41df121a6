/*
 * Encodes the text as UTF-8 into a 400 by 400 QR matrix and copies it pixel by pixel into a black
 * and white ARGB bitmap. When a logo is given, it is drawn centred on top.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/** Draws a QR code of the text; the logo argument is placed nowhere when null. */
public class QRCodeUtil {
    private static final int SIZE = 400;

    public static Bitmap generateQrCodeBitmap(Context context, String text, Bitmap logo) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The index is row-major, so pixel x=3 on row y=2 is pixels[2*400+3], which is
                // pixels[803].
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // The logo is centred at (400 - width) / 2, so a 100-pixel logo starts at 150; it is
            // drawn at its own size, not scaled.
            new android.graphics.Canvas(bitmap).drawBitmap(logo, (SIZE - logo.getWidth()) / 2f, (SIZE - logo.getHeight()) / 2f, null);
        }
        return bitmap;
    }
}
