/*
 * Packs the character values held in a list of pairs into one bit array of 12 bits per character.
 */
package norrivo;

import com.google.zxing.common.BitArray;

import java.util.List;

abstract class BitSequenceBuilder {
   // Writes each 12-bit character value of the pairs into one bit array, most significant bit first.
   static BitArray build(List pairs) {
      // Each pair gives two characters, except the first pair, whose primary is skipped, and a
      // last pair with no secondary. For 3 pairs ending without one, 2·3−1−1 = 4 characters, or 48
      // bits. The list must be non-empty, and the first pair must have a secondary.
      int charCount = (pairs.size() << 1) - 1;
      if(((Pair)pairs.get(pairs.size() - 1)).getSecondary() == null) {
         charCount = charCount - 1;
      }

      BitArray bits = new BitArray(charCount * 12);
      int bitIndex = 0;
      int value = ((Pair)pairs.get(0)).getSecondary().getValue();

      for(int bit = 11; bit >= 0; --bit) {
         if((1 << bit & value) != 0) {
            bits.set(bitIndex);
         }
         ++bitIndex;
      }

      for(int i = 1; i < pairs.size(); ++i) {
         Pair pair = (Pair)pairs.get(i);
         value = pair.getPrimary().getValue();

         for(int bit = 11; bit >= 0; --bit) {
            if((1 << bit & value) != 0) {
               bits.set(bitIndex);
            }
            ++bitIndex;
         }

         if(pair.getSecondary() != null) {
            value = pair.getSecondary().getValue();

            for(int bit = 11; bit >= 0; --bit) {
               if((1 << bit & value) != 0) {
                  bits.set(bitIndex);
               }
               ++bitIndex;
            }
         }
      }

      return bits;
   }
}
