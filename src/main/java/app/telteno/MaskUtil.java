package app.telteno;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * Computes detection-rule penalty points for each QR data-mask pattern.
 *
 * <p>The four QR detection rules are:
 * <ol>
 *   <li><b>N1</b> — a run of 5+ identical modules scores 3 + (run_length − 5) each run</li>
 *   <li><b>N2</b> — every 2×2 block of the same color scores 3 points</li>
 *   <li><b>N3</b> — every 1:1:3:1:1 dark/light/dark/dark/dark/light/dark sequence
 *       with 4 light modules on at least one side scores 40 points</li>
 *   <li><b>N4</b> — 10 points per 5% deviation from 50% dark modules
 *       ({@code abs(darkCount * 2 - total) * 10 / total * 10})</li>
 * </ol>
 */
abstract class MaskUtil {

  /** N1 penalty for rows and columns combined. */
  static int computePenalty(ByteMatrix matrix) {
    return penaltyRuns(matrix, true) + penaltyRuns(matrix, false);
  }

  /**
   * N1 — iterate over rows (or columns) and score runs of 5+ same-color modules.
   *
   * @param matrix the matrix to score
   * @param isHorizontal true = score rows, false = score columns
   * @return penalty for all runs in the given orientation
   */
  private static int penaltyRuns(ByteMatrix matrix, boolean isHorizontal) {
    int outer = isHorizontal ? matrix.getHeight() : matrix.getWidth();
    int inner = isHorizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] m = matrix.getArray();

    int total = 0;
    for (int o = 0; o < outer; o++) {
      byte prev = -1;
      int run = 0;
      for (int i = 0; i < inner; i++) {
        byte b = isHorizontal ? m[o][i] : m[i][o];
        if (b == prev) {
          run++;
        } else {
          if (run >= 5) {
            total += 3 + (run - 5);
          }
          prev = b;
          run = 1;
        }
      }
      if (run >= 5) {
        total += 3 + (run - 5);
      }
    }
    return total;
  }

  /**
   * N2 — add 3 points for every 2×2 block of the same color.
   *
   * @param matrix the matrix to score
   * @return penalty for all 2×2 same-color blocks
   */
  static int penaltyBlocks(ByteMatrix matrix) {
    byte[][] m = matrix.getArray();
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    int count = 0;
    for (int y = 0; y < h - 1; y++) {
      byte[] row0 = m[y];
      for (int x = 0; x < w - 1; x++) {
        byte v = row0[x];
        if (v == row0[x + 1] && v == m[y + 1][x] && v == m[y + 1][x + 1]) {
          count++;
        }
      }
    }
    return count * 3;
  }

  /**
   * N3 — 40 points per 1:1:3:1:1 finder-like pattern with 4 light modules.
   *
   * @param matrix the matrix to scan
   * @return penalty for all finder-like patterns (horizontal + vertical)
   */
  static int penaltyFinderPatterns(ByteMatrix matrix) {
    byte[][] m = matrix.getArray();
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    int count = 0;

    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Horizontal pattern: 1:1:3:1:1 starting at (y, x)
        byte[] row = m[y];
        if (x + 6 < w
            && row[x] == 1
            && row[x + 1] == 0
            && row[x + 2] == 1
            && row[x + 3] == 1
            && row[x + 4] == 1
            && row[x + 5] == 0
            && row[x + 6] == 1
            && (isLightRange(row, x - 4, x) || isLightRange(row, x + 7, x + 11))) {
          count++;
        }
        // Vertical pattern: 1:1:3:1:1 starting at (y, x)
        if (y + 6 < h
            && m[y][x] == 1
            && m[y + 1][x] == 0
            && m[y + 2][x] == 1
            && m[y + 3][x] == 1
            && m[y + 4][x] == 1
            && m[y + 5][x] == 0
            && m[y + 6][x] == 1
            && (isLightColumnRange(m, x, y - 4, y) || isLightColumnRange(m, x, y + 7, y + 11))) {
          count++;
        }
      }
    }
    return count * 40;
  }

  /**
   * N4 — 10 points per 5% deviation from 50% dark modules.
   *
   * @param matrix the matrix to score
   * @return balance penalty
   */
  static int penaltyBalance(ByteMatrix matrix) {
    byte[][] m = matrix.getArray();
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    int dark = 0;
    for (int y = 0; y < h; y++) {
      byte[] row = m[y];
      for (int x = 0; x < w; x++) {
        if (row[x] == 1) {
          dark++;
        }
      }
    }
    int total = matrix.getHeight() * matrix.getWidth();
    return Math.abs(dark * 2 - total) * 10 / total * 10;
  }

  /**
   * Determine whether the module at ({@code x}, {@code y}) should be flipped
   * by the given QR data-mask pattern.
   *
   * @param maskPattern 0–7
   * @param x column (0-based)
   * @param y row (0-based)
   * @return true if the module should be flipped under this mask
   * @throws IllegalArgumentException if maskPattern is outside 0–7
   */
  static boolean isMaskedCell(int maskPattern, int x, int y) {
    int result;
    switch (maskPattern) {
      case 0:
        result = (x + y) & 0x1;
        break;
      case 1:
        result = y & 0x1;
        break;
      case 2:
        result = x % 3;
        break;
      case 3:
        result = (x + y) % 3;
        break;
      case 4:
        result = ((y / 2) + (x / 3)) & 0x1;
        break;
      case 5: {
        int temp = y * x;
        result = (temp & 0x1) + (temp % 3);
        break;
      }
      case 6: {
        int temp = y * x;
        result = ((temp & 0x1) + (temp % 3)) & 0x1;
        break;
      }
      case 7:
        result = (((y + x) & 0x1) + ((y * x) % 3)) & 0x1;
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return result == 0;
  }

  /** Check that positions {@code from} (inclusive) to {@code to} (exclusive) in {@code row} are all 0. */
  private static boolean isLightRange(byte[] row, int from, int to) {
    int start = Math.max(from, 0);
    int end = Math.min(to, row.length);
    for (int i = start; i < end; i++) {
      if (row[i] == 1) {
        return false;
      }
    }
    return true;
  }

  /** Column equivalent of {@link #isLightRange}. */
  private static boolean isLightColumnRange(byte[][] m, int col, int from, int to) {
    int start = Math.max(from, 0);
    int end = Math.min(to, m.length);
    for (int i = start; i < end; i++) {
      if (m[i][col] == 1) {
        return false;
      }
    }
    return true;
  }
}
