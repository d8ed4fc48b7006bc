package barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a value as a barcode bitmap of the given size with ZXing.
 */
public class BarcodeEncoder {

    /**
     * Black bars on white.
     */
    public static Bitmap encode(String value, BarcodeFormat format, int width, int height) throws WriterException {
        return encodeColored(value, format, width, height, Color.WHITE);
    }

    /**
     * Black bars on the given background colour.
     */
    public static Bitmap encodeColored(String value, BarcodeFormat format, int width, int height, int color) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(value, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
