// Small stand-in for the DantSu ESC/POS printer library (EscPosPrinter, as in the app's modified fork),
// written for this app.
package com.dantsu.escposprinter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays out receipt markup on a line of printerNbrCharactersPerLine characters and prints it.
 * Each text line holds one or more columns opened by [L], [C] or [R] (a line without one is [L]);
 * the line is shared equally between its columns, text is aligned in its column and wrapped when
 * it is longer. Inside a column &lt;b&gt;, &lt;u&gt; and &lt;font size='normal|wide|tall|big'&gt;
 * style the text. A column holding &lt;qrcode size='mm'&gt;, &lt;barcode type='ean13|ean8|upca|upce|128'
 * height='mm' text='above|below|none'&gt; or &lt;img&gt;(hexadecimal ESC/POS image bytes)&lt;/img&gt;
 * fills its line. The same layout gives the plain text (for sharing), the preview view and the
 * ESC/POS bytes written to the printer.
 */
public class EscPosPrinter {

    private static final Pattern COLUMN_TAG = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern BLOCK = Pattern.compile("^\\s*<(qrcode|barcode|img)(\\s[^>]*)?>(.*?)</\\1>\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE_TAG = Pattern.compile("<(/?)(b|u|font)(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*['\"]([^'\"]*)['\"]");
    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    private DeviceConnection printer;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;

    /**
     * Connects to the printer when one is given; a null printer still formats text and previews.
     */
    public EscPosPrinter(DeviceConnection printer, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        if (printer != null) {
            printer.connect();
        }
        this.printer = printer;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public EscPosPrinter disconnectPrinter() {
        if (printer != null) {
            printer.disconnect();
            printer = null;
        }
        return this;
    }

    /**
     * The laid-out text in a monospace TextView, bold and underlined where the markup says.
     */
    public View previewView(Context context, String text) {
        TextView view = new TextView(context);
        view.setTypeface(Typeface.MONOSPACE);
        view.setText(styledText(text));
        return view;
    }

    /**
     * The laid-out text without markup, one printed line per text line.
     */
    public String printText(Context context, String text) {
        return styledText(text).toString();
    }

    /**
     * The laid-out text, bold and underlined where the markup says.
     */
    private SpannableStringBuilder styledText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Object line : layout(text)) {
            if (line instanceof Block) {
                String blockText = ((Block) line).plainText(printerNbrCharactersPerLine);
                if (blockText == null) {
                    continue;
                }
                builder.append(blockText);
            } else {
                for (Run run : trimEnd((List<Run>) line)) {
                    int start = builder.length();
                    builder.append(run.text);
                    if (run.bold) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (run.underline) {
                        builder.setSpan(new UnderlineSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            builder.append('\n');
        }
        return builder;
    }

    /**
     * Prints the markup: turns it into ESC/POS bytes and sends them to the printer.
     */
    public EscPosPrinter print(Context context, String text) throws EscPosConnectionException {
        return print(context, toBytes(text));
    }

    /**
     * Sends bytes that are already ESC/POS commands to the printer.
     */
    public EscPosPrinter print(Context context, byte[] bytes) throws EscPosConnectionException {
        if (printer == null || !printer.isConnected()) {
            throw new EscPosConnectionException("Unable to connect to the printer.");
        }
        printer.write(bytes);
        printer.send();
        return this;
    }

    private byte[] toBytes(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ESC, '@', ESC, 't', 16);
        for (Object line : layout(text)) {
            if (line instanceof Block) {
                ((Block) line).writeTo(out, this);
                continue;
            }
            for (Run run : trimEnd((List<Run>) line)) {
                write(out, ESC, 'E', run.bold ? 1 : 0, ESC, '-', run.underline ? 1 : 0, GS, '!', run.size);
                byte[] textBytes = run.text.getBytes(CHARSET);
                out.write(textBytes, 0, textBytes.length);
            }
            write(out, ESC, 'E', 0, ESC, '-', 0, GS, '!', 0, LF);
        }
        // The stub ends every print with three line feeds. The library's printFormattedText
        // instead feeds a length of paper given in millimetres.
        write(out, LF, LF, LF);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private int printerWidthPx() {
        return Math.round(printerWidthMM * printerDpi / 25.4f);
    }

    private int mmToPx(float mm) {
        return Math.round(mm * printerDpi / 25.4f);
    }

    /**
     * Each element is a Block or a List of Runs filling one printed line.
     */
    private List<Object> layout(String text) {
        List<Object> lines = new ArrayList<>();
        for (String line : text.split("\r?\n", -1)) {
            if (!COLUMN_TAG.matcher(line).lookingAt()) {
                line = "[L]" + line;
            }
            List<Character> aligns = new ArrayList<>();
            List<String> parts = new ArrayList<>();
            Matcher tag = COLUMN_TAG.matcher(line);
            int partStart = -1;
            while (tag.find()) {
                if (partStart >= 0) {
                    parts.add(line.substring(partStart, tag.start()));
                }
                aligns.add(tag.group(1).charAt(0));
                partStart = tag.end();
            }
            parts.add(line.substring(partStart));

            Block block = null;
            for (int i = 0; i < parts.size() && block == null; i++) {
                Matcher blockMatcher = BLOCK.matcher(parts.get(i));
                if (blockMatcher.matches()) {
                    block = new Block(blockMatcher.group(1).toLowerCase(Locale.ROOT), attributes(blockMatcher.group(2)),
                            blockMatcher.group(3), aligns.get(i));
                }
            }
            if (block != null) {
                lines.add(block);
                continue;
            }

            int columns = parts.size();
            int columnWidth = printerNbrCharactersPerLine / columns;
            List<List<List<Run>>> wrapped = new ArrayList<>();
            int rows = 1;
            for (int i = 0; i < columns; i++) {
                int width = i == columns - 1 ? printerNbrCharactersPerLine - columnWidth * (columns - 1) : columnWidth;
                List<List<Run>> columnLines = wrap(parseRuns(parts.get(i)), width);
                wrapped.add(columnLines);
                rows = Math.max(rows, columnLines.size());
            }
            for (int row = 0; row < rows; row++) {
                List<Run> out = new ArrayList<>();
                for (int i = 0; i < columns; i++) {
                    int width = i == columns - 1 ? printerNbrCharactersPerLine - columnWidth * (columns - 1) : columnWidth;
                    List<Run> chunk = row < wrapped.get(i).size() ? wrapped.get(i).get(row) : new ArrayList<>();
                    int used = 0;
                    for (Run run : chunk) {
                        used += run.width();
                    }
                    char align = aligns.get(i);
                    int padLeft = align == 'R' ? width - used : align == 'C' ? (width - used) / 2 : 0;
                    out.add(Run.spaces(padLeft));
                    out.addAll(chunk);
                    out.add(Run.spaces(width - used - padLeft));
                }
                lines.add(out);
            }
        }
        return lines;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        if (text != null) {
            Matcher matcher = ATTRIBUTE.matcher(text);
            while (matcher.find()) {
                attributes.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2));
            }
        }
        return attributes;
    }

    private static List<Run> parseRuns(String text) {
        List<Run> runs = new ArrayList<>();
        boolean bold = false, underline = false;
        Deque<Integer> sizes = new ArrayDeque<>();
        sizes.push(0);
        Matcher tag = STYLE_TAG.matcher(text);
        int last = 0;
        while (tag.find()) {
            runs.add(new Run(text.substring(last, tag.start()), bold, underline, sizes.peek()));
            boolean closing = !tag.group(1).isEmpty();
            String name = tag.group(2).toLowerCase(Locale.ROOT);
            if (name.equals("b")) {
                bold = !closing;
            } else if (name.equals("u")) {
                underline = !closing;
            } else if (closing) {
                if (sizes.size() > 1) {
                    sizes.pop();
                }
            } else {
                String size = attributes(tag.group(3)).get("size");
                // Only normal, wide, tall and big are known here, and any other size prints at
                // normal size. Font colors are ignored, as is an underline type, so every
                // underline is single. The library also has the sizes big-2 to big-6, font colors
                // and double underlining.
                sizes.push("wide".equals(size) ? 0x10 : "tall".equals(size) ? 0x01 : "big".equals(size) ? 0x11 : 0);
            }
            last = tag.end();
        }
        runs.add(new Run(text.substring(last), bold, underline, sizes.peek()));
        return runs;
    }

    private static List<List<Run>> wrap(List<Run> runs, int width) {
        List<List<Run>> lines = new ArrayList<>();
        List<Run> current = new ArrayList<>();
        int used = 0;
        for (Run run : runs) {
            StringBuilder piece = new StringBuilder();
            for (char c : run.text.toCharArray()) {
                if (used > 0 && used + run.charWidth() > width) {
                    current.add(run.with(piece.toString()));
                    piece.setLength(0);
                    lines.add(current);
                    current = new ArrayList<>();
                    used = 0;
                }
                piece.append(c);
                used += run.charWidth();
            }
            current.add(run.with(piece.toString()));
        }
        lines.add(current);
        return lines;
    }

    private static List<Run> trimEnd(List<Run> runs) {
        List<Run> trimmed = new ArrayList<>(runs);
        while (!trimmed.isEmpty()) {
            Run last = trimmed.get(trimmed.size() - 1);
            String text = last.text.replaceAll("\\s+$", "");
            if (!text.isEmpty() || last.underline) {
                trimmed.set(trimmed.size() - 1, last.underline ? last : last.with(text));
                break;
            }
            trimmed.remove(trimmed.size() - 1);
        }
        return trimmed;
    }

    private static final class Run {
        final String text;
        final boolean bold;
        final boolean underline;
        /** The GS ! value: high nibble width, low nibble height. */
        final int size;

        Run(String text, boolean bold, boolean underline, int size) {
            this.text = text;
            this.bold = bold;
            this.underline = underline;
            this.size = size;
        }

        static Run spaces(int count) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                builder.append(' ');
            }
            return new Run(builder.toString(), false, false, 0);
        }

        Run with(String newText) {
            return new Run(newText, bold, underline, size);
        }

        int charWidth() {
            return (size >> 4) + 1;
        }

        int width() {
            return text.length() * charWidth();
        }
    }

    private static final class Block {
        final String kind;
        final Map<String, String> attributes;
        final String content;
        final char align;

        Block(String kind, Map<String, String> attributes, String content, char align) {
            this.kind = kind;
            this.attributes = attributes;
            this.content = content.trim();
            this.align = align;
        }

        /** The content as text aligned on the line; null for an image. */
        String plainText(int charsPerLine) {
            if (kind.equals("img")) {
                return null;
            }
            int pad = Math.max(0, charsPerLine - content.length());
            pad = align == 'R' ? pad : align == 'C' ? pad / 2 : 0;
            return Run.spaces(pad).text + content;
        }

        void writeTo(ByteArrayOutputStream out, EscPosPrinter printer) {
            write(out, ESC, 'a', align == 'R' ? 2 : align == 'C' ? 1 : 0);
            // Bad content never raises an error here. The library's printFormattedText throws
            // EscPosBarcodeException or EscPosParserException for content it cannot encode.
            try {
                if (kind.equals("img")) {
                    String hex = content.replaceAll("\\s", "");
                    for (int i = 0; i + 1 < hex.length(); i += 2) {
                        out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
                    }
                } else if (kind.equals("qrcode")) {
                    int size = Math.min(printer.mmToPx(parseFloat(attributes.get("size"), 20)), printer.printerWidthPx());
                    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                    hints.put(EncodeHintType.MARGIN, 0);
                    writeRaster(out, new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints));
                } else {
                    String textPosition = attributes.containsKey("text") ? attributes.get("text") : "below";
                    if (textPosition.equals("above")) {
                        writeTextLine(out);
                    }
                    writeBarcode(out, printer);
                    if (textPosition.equals("below")) {
                        writeTextLine(out);
                    }
                }
            } catch (Exception e) {
                // Content the code type cannot hold is printed as text instead.
                writeTextLine(out);
            }
            write(out, LF, ESC, 'a', 0);
        }

        /**
         * The stub draws the barcode as a raster image and prints its digits as a separate text
         * line. The library sends it with the printer's own barcode command (GS k) and lets the
         * printer place the digits.
         */
        private void writeBarcode(ByteArrayOutputStream out, EscPosPrinter printer) throws Exception {
            String type = attributes.containsKey("type") ? attributes.get("type").toLowerCase(Locale.ROOT) : "ean13";
            BarcodeFormat format = type.equals("ean8") ? BarcodeFormat.EAN_8 : type.equals("upca") ? BarcodeFormat.UPC_A
                    : type.equals("upce") ? BarcodeFormat.UPC_E : type.equals("128") ? BarcodeFormat.CODE_128 : BarcodeFormat.EAN_13;
            int height = printer.mmToPx(parseFloat(attributes.get("height"), 10));
            MultiFormatWriter writer = new MultiFormatWriter();
            int minimumWidth = writer.encode(content, format, 0, height).getWidth();
            int scale = Math.max(1, Math.min(3, printer.printerWidthPx() / minimumWidth));
            writeRaster(out, writer.encode(content, format, minimumWidth * scale, height));
        }

        private void writeTextLine(ByteArrayOutputStream out) {
            write(out, LF);
            byte[] bytes = content.getBytes(CHARSET);
            out.write(bytes, 0, bytes.length);
            write(out, LF);
        }

        private static float parseFloat(String value, float fallback) {
            try {
                return value == null ? fallback : Float.parseFloat(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** GS v 0: the matrix as a raster image, one bit per dot, dark dots set. */
        private static void writeRaster(ByteArrayOutputStream out, BitMatrix matrix) {
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int bytesPerRow = (width + 7) / 8;
            write(out, GS, 'v', '0', 0, bytesPerRow & 0xFF, bytesPerRow >> 8, height & 0xFF, height >> 8);
            for (int y = 0; y < height; y++) {
                for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xByte * 8 + bit;
                        if (x < width && matrix.get(x, y)) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
        }
    }
}
