/*
 * Encodes text into a PDF417 BitMatrix through ZXing's PDF417 encoder, implementing the ZXing
 * Writer interface. encode reads optional hints into the encoder and into the margin and
 * error-correction level. encodeLowLevel then builds the symbol, turns it to match the requested
 * orientation and picks the largest whole scale that fits the requested size. createMatrixFromRows
 * finally lays out the rows and adds the margin on every side. Only BarcodeFormat.PDF_417 is
 * accepted.
 */
package app.barcode;

import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.pdf417.encoder.PDF417;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.Writer;

public final class PDF417Writer implements Writer {

   private static BitMatrix createMatrixFromRows(byte[][] rows, int margin) {
      // Size is the row grid plus the margin on both sides: 3 rows of 10 with margin 30 give a 70
      // x 66 matrix. Every row is taken to be as long as rows[0].
      int matrixWidth = rows[0].length + margin * 2;
      int matrixHeight = rows.length + margin * 2;
      BitMatrix bitMatrix = new BitMatrix(matrixWidth, matrixHeight);
      bitMatrix.clear();
      // rows are written from the bottom of the matrix upwards
      int currentRow = bitMatrix.getHeight() - margin - 1;

      // With height 66 and margin 30, row 0 lands on y 35, row 1 on 34 and row 2 on 33. currentRow
      // steps down in the loop header while row steps up at the end of the body.
      for(int row = 0; row < rows.length; --currentRow) {
         byte[] rowBytes = rows[row];

         for(int x = 0; x < rows[0].length; ++x) {
            // Only cells equal to 1 are set; every other cell stays unset in the cleared matrix.
            if(rowBytes[x] == 1) {
               bitMatrix.set(x + margin, currentRow);
            }
         }

         ++row;
      }

      return bitMatrix;
   }

   private static BitMatrix encodeLowLevel(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
      encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
      byte scaleHeight = 4;
      byte scaleWidth = 1;
      // Modules start 1 wide and 4 high, giving the base matrix used to choose orientation and
      // scale.
      byte[][] matrixA = encoder.getBarcodeMatrix().getScaledMatrix(scaleWidth, scaleHeight);
      boolean rotated;
      // Reads as (height > width) != (columns < rows), so the matrix is turned when its shape
      // disagrees with the target. For example, 400 x 100 requested with 10 columns by 40 rows
      // gives false != true, so it is rotated to 40 x 10.
      if(height > width != matrixA[0].length < matrixA.length) {
         matrixA = rotateMatrix(matrixA);
         rotated = true;
      } else {
         rotated = false;
      }

      // Integer division, and the smaller of the two whole-number fits is taken: 400/40 = 10 and
      // 100/10 = 10 give scale 10.
      int scaleX = width / matrixA[0].length;
      int scaleY = height / matrixA.length;
      int scale;
      if(scaleX < scaleY) {
         scale = scaleX;
      } else {
         scale = scaleY;
      }

      if(scale > 1) {
         // Regenerated from the encoder at scale by scale*4, keeping the 1:4 module shape, then
         // turned the same way as matrixA.
         byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
         if(rotated) {
            scaledMatrix = rotateMatrix(scaledMatrix);
         }

         return createMatrixFromRows(scaledMatrix, margin);
      } else {
         // At scale 0 or 1 the base matrix is used at its own size, whatever width and height were
         // asked for.
         return createMatrixFromRows(matrixA, margin);
      }
   }

   private static byte[][] rotateMatrix(byte[][] matrix) {
      // Turns the grid a quarter turn clockwise: a 2 x 3 input gives 3 x 2, and input row 0
      // becomes the last column.
      byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];

      for(int i = 0; i < matrix.length; ++i) {
         int rotatedX = matrix.length - i - 1;

         for(int j = 0; j < matrix[0].length; ++j) {
            rotatedMatrix[j][rotatedX] = matrix[i][j];
         }
      }

      return rotatedMatrix;
   }

   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
      return encode(contents, format, width, height, null);
   }

   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
      // Any other format is refused before any encoding work starts.
      if(format != BarcodeFormat.PDF_417) {
         throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
      } else {
         PDF417 encoder = new PDF417();
         // Defaults used when no hint overrides them: margin 30 and error-correction level 2.
         int margin = 30;
         int errorCorrectionLevel = 2;
         if(hints != null) {

            // Hint values are read through toString, so Boolean, Integer or String values all
            // work. An unknown Compaction name, a non-numeric margin or level, or an unknown
            // charset name throws.
            if(hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
               encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }

            if(hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
               encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }

            if(hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
               // This hint must be a Dimensions object, since it is cast rather than parsed.
               Dimensions dimensions = (Dimensions)hints.get(EncodeHintType.PDF417_DIMENSIONS);
               encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }

            if(hints.containsKey(EncodeHintType.MARGIN)) {
               margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            if(hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
               errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if(hints.containsKey(EncodeHintType.CHARACTER_SET)) {
               encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
         }

         return encodeLowLevel(encoder, contents, errorCorrectionLevel, width, height, margin);
      }
   }

}
