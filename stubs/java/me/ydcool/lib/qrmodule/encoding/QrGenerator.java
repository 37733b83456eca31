/*
 * Stand-in for the qrmodule library's QR generator (me.ydcool.lib.qrmodule, not served by any
 * registry): encodes with zxing core and paints the modules into a bitmap.
 */
package me.ydcool.lib.qrmodule.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrGenerator {
    public static class Builder {
        private String content;
        private int qrSize = 256;
        private int margin = 4;
        private int color = Color.BLACK;
        private int bgColor = Color.WHITE;
        private ErrorCorrectionLevel ecc = ErrorCorrectionLevel.L;

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder qrSize(int size) {
            qrSize = size;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder bgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder ecc(ErrorCorrectionLevel level) {
            ecc = level;
            return this;
        }

        /** Size of an overlay image; no overlay is ever set here, so nothing is drawn. */
        public Builder overlaySize(int size) {
            return this;
        }

        /** Alpha of an overlay image; no overlay is ever set here, so nothing is drawn. */
        public Builder overlayAlpha(int alpha) {
            return this;
        }

        public Bitmap encode() throws WriterException {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.ERROR_CORRECTION, ecc);
            hints.put(EncodeHintType.MARGIN, margin);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) pixels[y * width + x] = matrix.get(x, y) ? color : bgColor;
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
