/*
 * Round-trip tests for PDF417Writer and PDF417Reader in this package. Each encoded BitMatrix is
 * painted into an ARGB pixel array, binarized and decoded, and the text must come back unchanged.
 * Further checks confirm that a column-count hint changes the symbol's width and that a format
 * other than PDF_417 is rejected.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.encoder.Dimensions;

import org.junit.Test;

import java.util.EnumMap;
import java.util.Map;

/** PDF417Writer's symbol read back by PDF417Reader. */
public class PDF417Test {

    /**
     * Converts the module matrix to an image pixel by pixel, set bits black and clear bits white,
     * then HybridBinarizer thresholds it back to bits for the reader.
     */
    private static String read(BitMatrix matrix) throws Exception {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: in a matrix 100 wide, x = 3 and y = 2 land at 2 × 100 + 3 =
                // 203.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void writtenTextIsReadBack() throws Exception {
        String text = "TRX 081234567890 Rp 10.000 #A1";
        // A 400 × 200 target holds this mixed text of digits, spaces and symbols.
        assertEquals(text, read(new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200)));
    }

    @Test
    public void dimensionsHintSetsTheColumns() throws Exception {
        String text = "DUNIA PULSA 1234567890";
        Map<EncodeHintType, Object> narrow = new EnumMap<>(EncodeHintType.class);
        // ZXing's Dimensions takes minimum and maximum columns, then minimum and maximum rows;
        // pinning columns at 2 versus 8 forces different layouts while rows 3 to 90 leave room for
        // the text.
        narrow.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(2, 2, 3, 90));
        Map<EncodeHintType, Object> wide = new EnumMap<>(EncodeHintType.class);
        wide.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(8, 8, 3, 90));
        BitMatrix narrowMatrix = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 0, 0, narrow);
        BitMatrix wideMatrix = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 0, 0, wide);
        // The widths must differ and both symbols must still decode, so the hint changes the
        // layout without losing data.
        assertNotEquals(narrowMatrix.getWidth(), wideMatrix.getWidth());
        assertEquals(text, read(narrowMatrix));
        assertEquals(text, read(wideMatrix));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyPdf417IsWritten() throws Exception {
        // Asking for QR_CODE must throw IllegalArgumentException.
        new PDF417Writer().encode("x", BarcodeFormat.QR_CODE, 100, 100);
    }
}
