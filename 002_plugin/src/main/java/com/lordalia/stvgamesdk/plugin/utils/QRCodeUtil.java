/*
 * Draws a QR code as a 400 by 400 bitmap of black and white pixels, with an optional icon pasted
 * in the middle.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {
    private static final int SIZE = 400;

    /** The QR code of the content with the icon in its middle; null when it can't be encoded. */
    public static Bitmap generateQrCodeBitmap(Context context, String content, Bitmap centerIcon) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The highest correction keeps the code readable under the icon.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Leaves a quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Rows are stored one after another: pixel (x, y) goes to index y * 400 + x,
                // matching the stride of 400 passed to setPixels.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        if (centerIcon != null) {
            // 400 * 2 / 5 = 160, so the icon is scaled into the square from 160 to 240: 80 pixels,
            // a fifth of each side.
            int start = SIZE * 2 / 5;
            new Canvas(bitmap).drawBitmap(centerIcon, null, new Rect(start, start, SIZE - start, SIZE - start), null);
        }
        return bitmap;
    }
}
