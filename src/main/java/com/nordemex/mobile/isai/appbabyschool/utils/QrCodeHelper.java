/*
 * Renders a string as a ZXing barcode bitmap. The text is trimmed and upper-cased, and a UTF-8
 * hint is added only when the text needs one. The resulting bit matrix is then copied pixel by
 * pixel into a black-and-white ARGB bitmap sized to the matrix.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeHelper {

    //生成二维码
    public static Bitmap encode(final String s, final BarcodeFormat format, final int width,
                                final int height) throws WriterException {
        // Null or empty input returns null without encoding. An unsupported format also returns
        // null, while any other encoding failure throws WriterException to the caller.
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        // Upper-casing changes the encoded payload, so "abc" is stored as "ABC".
        String content = s.trim().toUpperCase();
        final Map<EncodeHintType, Object> hints;
        final String encoding = getCharsetHint(content);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        } else {
            hints = null;
        }
        final MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        final BitMatrix result;
        try {
            result = multiFormatWriter.encode(content, format, width, height, hints);
        } catch (final IllegalArgumentException ignored) {
            // Unsupported format
            return null;
        }
        final int matrixWidth = result.getWidth();
        final int matrixHeight = result.getHeight();
        final int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            final int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // Stride is matrixWidth, matching the row-major offset y * matrixWidth used above.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    private static String getCharsetHint(final CharSequence s) {
        // Any character above 255 falls outside ISO-8859-1 and selects UTF-8. For text like "ABC"
        // the result is null, so no hints are passed and the writer uses its default charset.
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            if (c > 255) return "UTF-8";
        }
        return null;
    }
}
