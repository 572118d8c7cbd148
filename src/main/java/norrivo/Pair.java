package norrivo;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * Two characters read side by side; the secondary one may be missing (null).
 */
final class Pair {
   private final DataCharacter primary;
   private final DataCharacter secondary;

   Pair(DataCharacter primary, DataCharacter secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }

   DataCharacter getPrimary() {
      return this.primary;
   }

   DataCharacter getSecondary() {
      return this.secondary;
   }
}
