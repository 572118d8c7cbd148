/*
 * Implements the ZXing Reader interface for PDF417. It runs ZXing's detector on the bitmap, then
 * its scanning decoder on each set of points found. Each decode becomes a Result carrying the
 * text, raw bytes, points, error-correction level and any extra PDF417 metadata. The decoder is
 * also given minimum and maximum widths estimated from the horizontal spread between pairs of
 * detected points. Public decode asks for one symbol and returns the first result; the class holds
 * no state, so reset has nothing to do.
 */
package app.barcode;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

public final class PDF417Reader implements Reader {

   /**
    * Each entry of getPoints() is decoded on its own. A decode failure throws out of the loop,
    * dropping any results already built.
    */
   private static Result[] decodeRawResults(BinaryBitmap image, Map hints, boolean multiple) throws NotFoundException, ChecksumException, FormatException {
      List results = new ArrayList();
      PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);

      for(ResultPoint[] points : detectorResult.getPoints()) {
         DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], getMinWidth(points), getMaxWidth(points));
         Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
         result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
         // The decoder's extra data is attached only when present, so callers must allow
         // PDF417_EXTRA_METADATA to be absent.
         PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata)decoderResult.getOther();
         if(pdf417ResultMetadata != null) {
            result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
         }

         results.add(result);
      }

      return (Result[])results.toArray(new Result[results.size()]);
   }

   private static int getMaxWidth(ResultPoint[] p) {
      // Largest horizontal distance among four point pairs, with the pairs through points 6,2 and
      // 7,3 cut to 17/18. Multiplying before dividing keeps precision, e.g. 36 * 17 / 18 = 34.
      return Math.max(Math.max(getDistance(p[0], p[4]), getDistance(p[6], p[2]) * 17 / 18), Math.max(getDistance(p[1], p[5]), getDistance(p[7], p[3]) * 17 / 18));
   }

   private static int getMinWidth(ResultPoint[] p) {
      // Smallest of the same four pair distances, with the same 17/18 scaling on the second pair
      // in each half.
      return Math.min(Math.min(getMinDistance(p[0], p[4]), getMinDistance(p[6], p[2]) * 17 / 18), Math.min(getMinDistance(p[1], p[5]), getMinDistance(p[7], p[3]) * 17 / 18));
   }

   private static int getMinDistance(ResultPoint a, ResultPoint b) {
      // A missing point gives Integer.MAX_VALUE, where getDistance gives 0; only the x difference
      // counts, truncated to int.
      return a != null && b != null?(int)Math.abs(a.getX() - b.getX()):Integer.MAX_VALUE;
   }

   private static int getDistance(ResultPoint a, ResultPoint b) {
      return a != null && b != null?(int)Math.abs(a.getX() - b.getX()):0;
   }

   @Override
   public void reset() {
   }

   @Override
   public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
      // Passes null hints through to the detector.
      return decode(image, null);
   }

   @Override
   public Result decode(BinaryBitmap image, Map hints) throws NotFoundException, ChecksumException, FormatException {
      Result[] result = decodeRawResults(image, hints, false);
      // No result is reported as ZXing's shared NotFoundException rather than as a null return.
      if(result != null && result.length != 0 && result[0] != null) {
         return result[0];
      } else {
         throw NotFoundException.getNotFoundInstance();
      }
   }
}
