/*
 * Converts text carrying inline escape tags, stored images, barcodes and ready-made bitmaps into
 * one growing stream of printer command bytes. printText walks the text one character at a time
 * and hands each escape sequence to parseData. In line mode every byte goes straight into the
 * shared output buffer. printReceipt and printPage first set pageMode to 1, so text lands in
 * per-line buffers instead; flushLine closes each line with a feed sized from bandMap. Those entry
 * points then emit a header with spacing and print area, followed by every line. printImage and
 * printRaw set graphicsMode and an area, then pick a bitmap encoder. initialize and setSettings
 * must run before any print call, because every unit conversion reads printerSpec and settings.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.util.TextUtil;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.port.util.PortConnection;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds mutable state across calls: the output buffer, layout counters and the estimated print
 * time all carry over from one public call to the next.
 */
public final class EscPosBuilder {
    /**
     * Passed unchanged to the printerSpec scaling calls, which convert units to dots.
     */
    private int handle;
    /**
     * Set from the port argument of initialize; printText sends it through selectPrintMode in line
     * mode.
     */
    private int mode;
    private String deviceName;
    /**
     * Supplies scaling, DPI, stored image slots, text buffers and the time estimator; it is null
     * until initialize runs.
     */
    private PrintContext printerSpec = null;
    private String encoding = "";
    private PrinterSettings settings;
    private CommandProvider commands;
    /**
     * Created once in the constructor; each public method appends to it and returns its bytes.
     */
    private CommandBuffer output = null;
    /**
     * Counts characters written since the last line break; parseData and the carriage-return
     * handling use it to decide whether a newline must end the line first.
     */
    private int pendingChars = 0;
    /**
     * True after a line break, cut, feed, image or barcode; line-feed commands are skipped when it
     * is already true.
     */
    private boolean atLineStart = false;
    /**
     * 0 means left, 1 centre and 2 right, as set by the alignment tags and the reset tag; it
     * drives alignmentCommand and the bitmap offsets.
     */
    private int alignment = 0;
    /**
     * Last first argument sent to setCharacterSize; resetPrinter sets it back to zero.
     */
    private int charSpacing = 0;
    /**
     * Last second argument sent to setCharacterSize; resetPrinter sets it back to zero.
     */
    private int lineSpacingUnit = 0;
    private int printerType;
    /**
     * Page mode only: collects setup commands, then the spacing and area commands, and is written
     * before all line buffers.
     */
    private CommandBuffer headerBuffer = null;
    /**
     * Page mode only: ordered list of per-line buffers; the last element is always currentLine.
     */
    private List lineBuffers = null;
    /**
     * Page mode only: the line being built. Chunk 0 starts as a three-byte placeholder that is
     * replaced or removed when the line is closed.
     */
    private CommandBuffer currentLine = null;
    // charset -> code page -> bytes per char -> width key -> height key -> character count
    private HashMap bandMap;
    /**
     * Copied from settings.codePage when a page-mode job starts; it is the second-level key in
     * bandMap.
     */
    private int codePage;
    /**
     * 1 while printReceipt or printPage runs; each finally block puts it back to 0 so later calls
     * write in line mode.
     */
    private int pageMode = 0;
    /**
     * 1 while an image or page job is built; it enables the horizontal offset chunks in the
     * encoders and flushLine.
     */
    private int graphicsMode = 0;
    /**
     * Index in currentLine of the position chunk that flushLine or printPage replaces with an
     * alignment command.
     */
    private int markIndex = 0;
    /**
     * Sum of band heights, image heights and barcode heights added during a page job.
     */
    private int pageHeight = 0;
    private int widthScale;
    private int heightScale;
    /**
     * Width in dots of the current page-mode line; a tab rounds it up and each character adds to
     * it.
     */
    private int lineWidth = 0;
    /**
     * Widest line or image seen in the page job; printReceipt writes it into the print-area
     * command.
     */
    private int maxLineWidth = 0;
    /**
     * Dot spacing added to each flushed line's feed; set per line by printReceipt and once by
     * printPage.
     */
    private int lineSpacing;
    /**
     * Line-mode column in dots, advanced by characters and tabs and reset on each line break.
     */
    private int columnPos = 0;
    /**
     * Column at which a mid-line right-alignment placeholder was written; zero means nothing is
     * waiting to be patched.
     */
    private int pendingSpace = 0;
    /**
     * Dot width of the characters printed after pendingSpace, subtracted when the placeholder is
     * patched.
     */
    private int pendingAdjust = 0;
    /**
     * True only while a barcode tag is being processed, so a flushLine called from there uses the
     * shorter feed.
     */
    private boolean inBarcode = false;
    /**
     * Index into the width and height tables and the first-level key of bandMap; the font tag and
     * settings.fontIndex set it.
     */
    private int charsetIndex = 0;
    private int charByteLength;
    /**
     * Page or image width in dots, taken from areaBounds[3] or areaBounds[2] depending on
     * printDirection; centre and right offsets are measured against it.
     */
    private int printWidth = 0;
    private PortConnection printerListener = null;
    private boolean raster = false;
    /**
     * Running total of printerSpec.computeLength results; it is never reset here and can be read
     * through getEstimatedTime.
     */
    private long estimatedTime = 0L;

    /**
     * Only stores its collaborators; printerSpec and settings stay unset until initialize and
     * setSettings are called.
     */
    public EscPosBuilder(CommandProvider commands, PortConnection printerListener, boolean raster) {
        this.commands = commands;
        this.output = new CommandBuffer();
        this.printerListener = printerListener;
        this.raster = raster;
    }

    /**
     * Converts a horizontal measure to dots through printerSpec; it needs initialize to have run
     * first.
     */
    private int toDotsX(int value) {
        return this.printerSpec.scaleToSource(this.handle, 1, value);
    }

    /**
     * Converts a vertical measure to dots through printerSpec; it needs initialize to have run
     * first.
     */
    private int toDotsY(int value) {
        return this.printerSpec.scaleToTarget(this.handle, 1, value);
    }

    /**
     * Builds an eight-byte sequence that first zeroes the absolute position and then moves by a
     * relative offset (low byte, high byte). It returns null for left alignment or a width of zero
     * or less.
     */
    private byte[] alignmentCommand(int width) {
        if (width > 0) {
            int offset;
            int low;
            int high;
            if (this.alignment == 1) {
                // Example: printWidth 512 and width 200 give offset 156, so low is 156 and high is
                // 0.
                offset = (printWidth - width) / 2;
                low = offset % 256;
                high = offset / 256;
                return new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high};
            }
            if (this.alignment == 2) {
                // Example: printWidth 512 and width 200 give offset 312, so low is 56 and high is
                // 1.
                offset = printWidth - width;
                low = offset % 256;
                high = offset / 256;
                return new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high};
            }
        }
        return null;
    }

    /**
     * Encodes an image as a series of row blocks, repeating the prefix (direction and area) before
     * each block. The loop stops when the rows run out or when range, advanced by 24 per block,
     * passes limit. It returns null if the rows cannot be produced.
     */
    private byte[] encodeBitmapList(PrintSettings image, int defaultOffset, int range, CommandBuffer prefix) {
        int imageWidth = image.lineSpacing * this.printerSpec.getScaleY();
        int limit;
        int offset;
        // Directions 1 and 3 bound the loop by the area's vertical extent; every other direction
        // uses the horizontal extent.
        if (this.settings.printDirection != 1 && this.settings.printDirection != 3) {
            limit = this.toDotsX(this.settings.areaBounds[2]);
        } else {
            limit = this.toDotsY(this.settings.areaBounds[3]);
        }

        List rows;
        try {
            rows = image.font.toBlockRows();
        } catch (PortOpenException e) {
            return null;
        }

        // Offset rule shared with the other encoders: alignment 1 centres and 2 right-aligns
        // against printWidth. Otherwise printDensity of -2 centres, -3 right-aligns, any other
        // value of zero or less falls back to defaultOffset, and a positive value is used as is.
        if (this.graphicsMode == 1) {
            switch (this.alignment) {
                case 1:
                    offset = (this.printWidth - imageWidth) / 2;
                    break;
                case 2:
                    offset = this.printWidth - imageWidth;
                    break;
                default:
                    offset = image.printDensity;
                    if (offset == -2) {
                        offset = (this.printWidth - imageWidth) / 2;
                    } else if (offset == -3) {
                        offset = this.printWidth - imageWidth;
                    } else if (offset <= 0) {
                        offset = defaultOffset;
                    }
            }
        } else {
            offset = 0;
        }

        int index;
        if (rows != null) {
            CommandBuffer buffer = new CommandBuffer();
            // Feed after each block is 24 minus the HRI spacing in dots less 3. For example, 3
            // dots of spacing give 24 and 9 dots give 18.
            index = 24 - (this.toDotsY(this.settings.hriSpacing) - 3);
            for (int i = 0; i < rows.size() && range <= limit; range += 24) {
                buffer.addChunk(prefix.getBytes());
                int blocks;
                // Adds one chunk for each full 255 of range plus one more; range 600, for example,
                // adds 3.
                if (range > 0) {
                    blocks = range / 255;
                    for (int j = 0; j < blocks; ++j) {
                        buffer.addChunk(new byte[]{});
                    }
                    buffer.addChunk(new byte[]{});
                }
                byte[] data = (byte[]) rows.get(i);
                // The third byte is the row's length divided by 24, so each row array must hold a
                // multiple of 24 bytes.
                buffer.addChunk(new byte[]{29, 42, (byte) (data.length / 24), 3});
                buffer.addChunk(data);
                buffer.addChunk(new byte[]{27, 74, (byte) index});
                // The position is set again after each block's feed so the next block starts at
                // the same horizontal offset.
                if (offset != 0) {
                    blocks = offset % 256;
                    int high = offset / 256;
                    buffer.addChunk(new byte[]{27, 36, 0, 0, 27, 92, (byte) blocks, (byte) high});
                }
                buffer.addChunk(new byte[]{29, 47, 0});
                ++i;
            }

            buffer.addChunk(new byte[]{29, 76, 0, 0});
            return buffer.getBytes();
        } else {
            return null;
        }
    }

    /**
     * Decodes one escape sequence that starts at index, which already points past the escape
     * prefix. It returns the commands to emit and writes the number of characters consumed into
     * consumed[0]. An optional leading number of up to ten digits is read first; the sequence's
     * suffix then picks the action. Most branches also update the shared style and layout fields.
     */
    private byte[] parseData(String data, int index, int[] consumed) throws PortOpenException {
        CommandBuffer output = new CommandBuffer();
        int length = data.length();
        int count = 1;
        // isIndex: a number was given; isSlash: the sequence takes an optional numeric argument
        boolean isIndex = false;
        boolean isSlash = false;
        int number = 0;
        int slice;

        if (index <= length - 1) {
            // A leading digit run becomes number. slice counts the digits plus one, and index
            // moves to the first non-digit. For example, "12" followed by a suffix gives number
            // 12, slice 3, index advanced by 2.
            if (data.charAt(index) >= '0' && data.charAt(index) <= '9') {
                try {
                    int end = index;
                    for (; end < index + 10 && end < data.toString().length(); ++end) {
                        int digit = data.toString().charAt(end);
                        if (digit < 48 || digit > 57) {
                            break;
                        }

                        digit -= 48;
                        number = number * 10 + digit;
                    }

                    isSlash = true;
                    isIndex = true;
                    slice = end - index + 1;
                    index = end;
                } catch (Throwable e) {
                    consumed[0] = 1;
                    return output.getBytes();
                }
            } else if (data.startsWith("", index)) {
                slice = 3;
            } else if (data.startsWith("", index)) {
                output.addChunk(this.commands.boldOn());
                slice = 3;
            } else if (data.startsWith("", index)) {
                output.addChunk(this.commands.boldOff());
                slice = 4;
            } else if (data.startsWith("", index)) {
                slice = 3;
            } else if (data.startsWith("", index)) {
                slice = 4;
            } else if (data.startsWith("", index)) {
                output.addChunk(this.commands.reverseOn());
                slice = 4;
            } else if (data.startsWith("", index)) {
                output.addChunk(this.commands.reverseOff());
                slice = 5;
            } else if (data.startsWith("", index)) {
                slice = 4;
            } else if (data.startsWith("", index)) {
                slice = 5;
            } else if (data.startsWith("", index)) {
                slice = 4;
            } else if (data.startsWith("", index)) {
                slice = 5;
            } else if (data.startsWith("", index)) {
                output.addChunk(this.commands.alignCenter());
                this.alignment = 1;
                slice = 3;
            } else if (data.startsWith("", index)) {
                // Right alignment in line mode after text on the same line writes a placeholder
                // position move and records the column. patchPendingMove fills in the real
                // distance at the next newline. At line start or in page mode, a plain right-align
                // command is sent instead.
                if (this.pendingChars != 0 && this.pageMode != 1) {
                    output.addChunk(new byte[]{27, 92, 0, 0});
                    this.pendingSpace = this.columnPos;
                    this.pendingAdjust = 0;
                } else {
                    output.addChunk(this.commands.alignRight());
                }

                this.alignment = 2;
                slice = 3;
            } else if (data.startsWith("", index)) {
                // The reset tag restores default size and styles and sets alignment and both
                // scales back to their base values.
                output.addChunk(this.resetPrinter());
                this.alignment = 0;
                this.heightScale = 1;
                this.widthScale = 1;
                slice = 2;
            } else {
                // No tag matched, so one character is consumed and the suffix tests below get a
                // chance, with number still 0.
                slice = 1;
                isSlash = true;
            }
        } else {
            slice = 1;
            isSlash = true;
        }

        // Suffix actions. Each branch adds its suffix length to slice, so consumed covers the
        // number, the suffix and the leading character.
        if (isSlash) {
            if (data.startsWith("", index)) {
                // Cutting is ignored in page mode: the whole sequence is consumed and nothing is
                // emitted.
                if (this.pageMode != 0) {
                    consumed[0] = slice + 1;
                    return output.getBytes();
                }

                // The cut percentage defaults to 100 and is capped at 100; 150 becomes 100, while
                // 40 stays 40.
                if (!isIndex || number > 100) {
                    number = 100;
                }

                ++slice;
                // Text still waiting on the line is ended with a newline so it prints before the
                // cut.
                if (this.pendingChars != 0) {
                    output.append("\n");
                    this.pendingChars = 0;
                } else {
                    int size = output.length;
                }

                output.addChunk(this.commands.cutPaper(number));
                this.estimatedTime += this.printerSpec.computeLength(3, 1);
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                // Same page-mode guard as the plain cut, but this suffix is two characters long.
                if (this.pageMode != 0) {
                    consumed[0] = slice + 2;
                    return output.getBytes();
                }

                if (!isIndex || number > 100) {
                    number = 100;
                }

                slice += 2;
                // The feed before the cut is sent only when the printer is not already at a line
                // start.
                if (!this.atLineStart) {
                    output.addChunk(this.commands.lineFeed());
                }

                output.addChunk(this.commands.feedAndCut(number));
                this.estimatedTime += this.printerSpec.computeLength(4, 1);
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                // Percentage rule is the same as for the cuts; it defaults to 100 and is capped at
                // 100.
                int percent = !isIndex || number > 100 ? 100 : number;
                slice += 2;
                output.addChunk(this.commands.feedDots(this.printerSpec.getScaleX() * 0));
                output.addChunk(this.commands.cutPaper(percent));
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                ++slice;
                // When settings.bitmapAction is non-zero the printer prints its own stored image
                // by number. The exception is page mode with number 21, which falls through to the
                // local slots.
                if (this.settings.bitmapAction != 0 && (this.pageMode != 1 || number != 21)) {
                    // Printer-stored images are skipped in page mode and for rotation 257 or 258;
                    // three characters are consumed.
                    if (this.pageMode == 1 || this.settings.rotation == 258 || this.settings.rotation == 257) {
                        consumed[0] = 3;
                        return output.getBytes();
                    }

                    if (!this.atLineStart) {
                        output.addChunk(this.commands.lineFeed());
                    }

                    output.addChunk(this.commands.printStoredImage(number, this.settings.bitmapAction));
                    this.estimatedTime += this.printerSpec.computeLength(7, 1);
                } else if (number <= 0 || number > this.printerSpec.highestSlot && number < 900) {
                    consumed[0] = 3;
                    return output.getBytes();
                } else if (this.printerSpec.slots.containsKey(new Integer(number))) {
                    PrintSettings stored = (PrintSettings) this.printerSpec.slots.get(new Integer(number));
                    output.addChunk(this.printerSpec.source.feedDots(0));
                    byte[] command;
                    // In page mode, pending text is closed first so the image starts on its own
                    // band. The page-mode horizontal offset is used only when bandMap holds no
                    // counted text.
                    if (this.pageMode == 1) {
                        this.flushLine();
                        command = this.encodeBitmap(stored, this.bandMap.size() == 0 ? this.toDotsX(this.settings.pageModeHorizontal) : 0);
                        output.addChunk(command);
                        this.estimatedTime += this.printerSpec.computeLength(6, command.length);
                        output.addChunk(new byte[]{27, 36, 0, 0, 27, 92, 0, 0});
                        // leftMargin plus one is added to pageHeight as this image's height, and
                        // the image width in dots widens maxLineWidth if needed.
                        this.pageHeight = this.pageHeight + stored.leftMargin + 1;
                        int imageWidth = stored.lineSpacing * this.printerSpec.getScaleY();
                        if (this.maxLineWidth < imageWidth) {
                            this.maxLineWidth = imageWidth + 1;
                        }
                    } else {
                        // In line mode, settings.buildBitmapData produces the image bytes after an
                        // optional line feed.
                        if (!this.atLineStart) {
                            output.addChunk(this.commands.lineFeed());
                        }

                        command = this.settings.buildBitmapData(stored, true);
                        output.addChunk(command);
                        this.estimatedTime += this.printerSpec.computeLength(6, command.length);
                    }

                    output.addChunk(this.printerSpec.source.feedDots(0));
                }

                this.pendingChars = 0;
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                slice += 2;
                // The line count defaults to 1. Values above 10000 become 9999, while 10000 itself
                // passes unchanged.
                if (!isIndex) {
                    number = 1;
                }

                if (number > 10000) {
                    number = 9999;
                }

                // In page mode, number minus one extra lines go into currentLine, and flushLine
                // supplies the last line's feed.
                if (this.pageMode == 0) {
                    output.addChunk(this.commands.feedLines(number));
                } else {
                    int gap = number - 1;
                    if (gap > 0) {
                        this.currentLine.addChunk(this.commands.feedLines(gap));
                    }

                    this.flushLine();
                }

                this.pendingChars = 0;
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                slice += 2;
                if (!isIndex) {
                    number = 1;
                }

                if (number > 10000) {
                    number = 9999;
                }

                // The count is converted to dots and multiplied by the X scale, then sent in steps
                // of at most 255. For example, 600 becomes 255, 255 and 90.
                number = this.toDotsY(number) * this.printerSpec.getScaleX();
                int steps = number / 255;

                for (int i = 0; i < steps; ++i) {
                    output.addChunk(this.commands.feedDots(255));
                }

                output.addChunk(this.commands.feedDots(number - steps * 255));
                this.pendingChars = 0;
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                slice += 2;
                output.addChunk(null);
                this.pendingChars = 0;
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                // Passthrough: the next number characters, default 1 and capped at 999, are copied
                // as bytes through the platform default charset.
                if (isIndex) {
                    if (number > 999) {
                        number = 999;
                    }
                } else {
                    number = 1;
                }

                // The count is clipped to the text that remains. For example, with index 10,
                // length 15 and number 8, it becomes 4.
                if (data.length() <= index + number) {
                    number = data.length() - 1 - index;
                }

                // slice covers the suffix character plus the copied characters, so the loop in
                // printText skips them.
                slice += number + 1;
                if (number > 0) {
                    output.addChunk(data.substring(index + 1, number + index + 1).getBytes());
                }
            } else if (data.startsWith("", index)) {
                // Barcode: the next number characters (default 1, capped at 999) are the barcode
                // spec passed to BarcodeSpec. The commands are built in a separate buffer and
                // appended only if every step succeeds.
                this.inBarcode = true;
                if (isIndex) {
                    if (number > 999) {
                        number = 999;
                    }
                } else {
                    number = 1;
                }

                CommandBuffer barcode = new CommandBuffer();
                boolean failed = false;

                // Any exception below discards the partial barcode and leaves failed set. The spec
                // text is still skipped, because slice is advanced after the catch.
                try {
                    if (!this.settings.barcodeSupported) {
                        throw new PortOpenException(106, "Barcode is not supported.");
                    }

                    BarcodeSpec spec = new BarcodeSpec(this.deviceName, this.handle, this.printerSpec);
                    spec.checkOK(data.substring(index + 1, index + number + 1));
                    // Symbology 201 is refused here; symbology 204 goes through RasterImage.pdf417
                    // further down.
                    if (spec.symbology == 201) {
                        throw new PortOpenException(106, "PDF417 is not supported.");
                    }

                    // Outside page mode, the barcode starts on a fresh line and the spec offset
                    // picks alignment: -1 left, -2 centre, -3 right, zero or more an absolute
                    // position.
                    if (!this.atLineStart && this.pageMode == 0) {
                        output.addChunk(this.commands.lineFeed());
                    }

                    if (this.pageMode == 0) {
                        if (spec.offset == -1) {
                            barcode.addChunk(this.printerSpec.source.alignLeft());
                        } else if (spec.offset == -2) {
                            barcode.addChunk(this.printerSpec.source.alignCenter());
                        } else if (spec.offset == -3) {
                            barcode.addChunk(this.printerSpec.source.alignRight());
                        } else if (spec.offset >= 0) {
                            barcode.addChunk(this.printerSpec.source.setHorizontalPosition(spec.offset));
                        }
                    }

                    // lfUnit is the height-table entry for the current font; it sizes the feeds
                    // around the barcode in page mode.
                    int lfUnit = PrinterSettings.toTable(this.settings.heightTable)[this.charsetIndex];

                    if (spec.symbology != 204) {
                        if (this.pageMode == 1) {
                            // In page mode, the paper is fed by how much the barcode height
                            // exceeds one text row, before the barcode is printed.
                            int gap = spec.height - lfUnit;
                            if (gap > 0) {
                                barcode.addChunk(new byte[]{27, 74, (byte) gap});
                            }
                        }

                        if (this.pageMode == 1 && spec.hriPosition % 48 == 1) {
                            barcode.addChunk(new byte[]{});
                        }
                    }

                    RasterImage image = new RasterImage(this.printerListener, this.raster);
                    // For symbology 204, queryDimensions is called before the symbol is built, so
                    // the height read after it covers the symbol.
                    if (spec.symbology == 204) {
                        image.queryDimensions(spec.content.getBytes(this.encoding), spec.content.getBytes(this.encoding).length, spec.columns);
                        if (this.pageMode == 1) {
                            barcode.append(29);
                            barcode.append('\\');
                            // A negative move is written through a char, so it wraps to 16 bits.
                            // With lfUnit 24 the value -13 becomes 65523, sent as low 243 and high
                            // 255.
                            char position = (char) -(lfUnit - 3 - 8);
                            barcode.append(position % 256);
                            barcode.append(position / 256);
                        }

                        barcode.addChunk(RasterImage.pdf417(spec.content.getBytes(this.encoding), spec.content.getBytes(this.encoding).length, spec.columns, this.settings.barcodeOption));
                        if (this.pageMode == 1) {
                            // The feed past the symbol is sent in steps of at most 255. For
                            // example, lfUnit 24 and height 300 give 323, sent as 255 then 68.
                            int remaining = lfUnit - 3 + image.getHeight() + 2;

                            do {
                                int step;
                                if (255 < remaining) {
                                    step = 255;
                                } else {
                                    step = remaining;
                                }

                                barcode.append(27);
                                barcode.append('J');
                                barcode.append(step);
                                remaining -= step;
                            } while (remaining != 0);
                        }
                    } else {
                        byte[] command = image.barcode(spec.content, spec.symbology, spec.height, spec.columns, spec.hriPosition, this.charsetIndex);
                        // With graphicsMode on, a positive spec offset becomes a dot position move
                        // in front of the barcode; -2, -3 and zero add no move.
                        if (this.graphicsMode == 1) {
                            int position;
                            if (spec.offset != -2 && spec.offset != -3 && spec.offset > 0) {
                                position = this.toDotsX(spec.offset);
                            } else {
                                position = 0;
                            }

                            if (position != 0) {
                                int low = position % 256;
                                int high = position / 256;
                                barcode.addChunk(new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high});
                            }
                        }

                        barcode.addChunk(command);
                        // In page mode, one text row is fed after the barcode, its height and
                        // width are recorded, and the line is closed.
                        if (this.pageMode == 1) {
                            barcode.addChunk(new byte[]{27, 74, (byte) lfUnit});
                            this.pageHeight = this.pageHeight + spec.height + 1;
                            if (this.maxLineWidth < image.getWidth()) {
                                this.maxLineWidth = image.getWidth() + 1;
                            }

                            this.flushLine();
                        }

                        if (this.pageMode == 1 && spec.hriPosition % 48 == 2) {
                            barcode.addChunk(new byte[]{27, 74, (byte) (lfUnit + 6)});
                        }

                        // The text alignment from before the barcode is restored, and the
                        // horizontal position is reset so following text starts at the margin.
                        if (this.alignment == 0) {
                            barcode.addChunk(this.printerSpec.source.alignLeft());
                        } else if (this.alignment == 1) {
                            barcode.addChunk(this.printerSpec.source.alignCenter());
                        } else if (this.alignment == 2) {
                            barcode.addChunk(this.printerSpec.source.alignRight());
                        }
                    }

                    barcode.addChunk(this.printerSpec.source.setHorizontalPosition(0));
                } catch (Exception e) {
                    failed = true;
                    this.inBarcode = false;
                }

                if (!failed) {
                    output.addChunk(barcode.getBytes());
                    this.estimatedTime += this.printerSpec.computeLength(5, 1);
                }

                slice += number + 1;
                this.inBarcode = false;
                this.atLineStart = true;
            } else if (data.startsWith("", index)) {
                // The font suffix needs an explicit number; without one only a single character is
                // consumed.
                if (!isIndex) {
                    consumed[0] = 1;
                    return output.getBytes();
                }

                // 0 and 1 select font 0, 2 keeps the default 1, 3 selects 2, and any other number
                // throws.
                if (number == 0 || number == 1) {
                    count = 0;
                } else if (number != 2) {
                    if (number != 3) {
                        throw new PortOpenException(106, "The input value is wrong.");
                    }

                    count = 2;
                }

                this.charsetIndex = count;
                slice += 2;
                output.addChunk(this.commands.selectFont(count));
                this.settings.selectFont(count);
            } else if (data.startsWith("", index)) {
                slice += 2;
                // The style level defaults to 1 when no number is given.
                int level = isIndex ? number : count;
                output.addChunk(this.commands.setStyleLevel(level));
            } else if (data.startsWith("", index)) {
                slice += 2;
                // A bare tag or the number 2 turns underline on; any other number turns it off.
                if (!isIndex) {
                    output.addChunk(this.commands.underlineOn());
                } else if (number == 2) {
                    output.addChunk(this.commands.underlineOn());
                } else {
                    output.addChunk(this.commands.underlineOff());
                }
            } else if (data.startsWith("", index)) {
                slice += 2;
            } else if (data.startsWith("", index)) {
                ++slice;
                int scale;
                // Numbers 1 to 4 set normal, tall, wide, and tall and wide. The first argument
                // becomes 2 for tall and the second 2 for wide. Any other number, including none,
                // consumes a single character.
                if (number == 1) {
                    this.heightScale = 1;
                    this.widthScale = 1;
                    scale = 1;
                } else if (number == 2) {
                    this.heightScale = 2;
                    this.widthScale = 1;
                    count = 2;
                    scale = 1;
                } else if (number == 3) {
                    this.widthScale = 2;
                    this.heightScale = 1;
                    scale = 2;
                } else if (number == 4) {
                    this.heightScale = 2;
                    this.widthScale = 2;
                    count = 2;
                    scale = 2;
                } else {
                    consumed[0] = 1;
                    return output.getBytes();
                }

                output.addChunk(this.commands.setFontScale(count, scale));
            } else if (data.startsWith("", index)) {
                // Sets the first size argument (default 1), keeping the second from
                // lineSpacingUnit. The value is also stored as heightScale, which printText uses
                // as the character's width multiplier.
                slice += 2;
                if (isIndex) {
                    count = number;
                }

                output.addChunk(this.commands.setCharacterSize(count, this.lineSpacingUnit));
                this.charSpacing = count;
                this.heightScale = count;
            } else if (data.startsWith("", index)) {
                slice += 2;
                if (isIndex) {
                    count = number;
                }

                // Sets the second size argument (default 1), keeping the first from charSpacing.
                // The value is also stored as widthScale, which is the fourth-level key in
                // bandMap.
                output.addChunk(this.commands.setCharacterSize(this.charSpacing, count));
                this.lineSpacingUnit = count;
                this.widthScale = count;
            } else if (data.startsWith("", index)) {
                slice += 2;
            }
        }

        // printText adds this to its loop index, so it must equal the characters consumed after
        // index.
        consumed[0] = slice;
        return output.getBytes();
    }

    /**
     * Returns commands that restore size, left alignment and plain styles, and zeroes the two size
     * fields to match. Callers reset alignment and the scales themselves.
     */
    private byte[] resetPrinter() throws PortOpenException {
        CommandBuffer buffer = new CommandBuffer();
        this.lineSpacingUnit = 0;
        this.charSpacing = 0;
        buffer.addChunk(this.commands.setCharacterSize(0, 0));
        buffer.addChunk(this.commands.alignLeft());
        buffer.addChunk(this.commands.boldOff());
        buffer.addChunk(this.commands.italicOff());
        buffer.addChunk(this.commands.underlineOff());
        buffer.addChunk(this.commands.reverseOff());
        return buffer.getBytes();
    }

    private byte[] emptyCommand() {
        CommandBuffer buffer = new CommandBuffer();
        buffer.addChunk(null);
        return buffer.getBytes();
    }

    /**
     * Builds the per-job setup: motion units from the printer DPI, line spacing in dots, font,
     * density, user-character selection, character encoding and optional underline.
     */
    private byte[] buildSetupCommands() {
        CommandBuffer buffer = new CommandBuffer();
        buffer.addChunk(this.commands.setMotionUnits(this.printerSpec.getDpiY(), this.printerSpec.getDpiX()));
        int dots = this.toDotsY(this.settings.recLineSpacing);
        buffer.addChunk(this.commands.setLineSpacing(dots));

        // If selecting the font or density throws, that command is left out and the rest of the
        // setup is still built.
        try {
            buffer.addChunk(this.commands.selectFont(this.settings.fontIndex));
        } catch (PortOpenException e) {
        }

        try {
            buffer.addChunk(this.commands.setPrintDensity(this.settings.density));
        } catch (PortOpenException e) {
        }

        // User characters are cancelled only when all bits of 259 are set in rotation and
        // settings.pendingPrintData is empty.
        if ((this.settings.rotation & 259) == 259 && this.settings.pendingPrintData.size() == 0) {
            buffer.addChunk(this.commands.cancelUserCharacters());
        } else {
            buffer.addChunk(this.commands.selectUserCharacters());
        }

        // Code page 932 selects encoding 1, and 65001 selects encoding 8 plus UTF-8. Other code
        // pages send no encoding command.
        if (this.settings.codePage == 932) {
            buffer.addChunk(this.commands.selectCharacterEncoding(1));
        } else if (this.settings.codePage == 65001) {
            buffer.addChunk(this.commands.selectCharacterEncoding(8));
            buffer.addChunk(this.commands.selectUtf8());
        }

        // lineMode 2 starts the job with underline on.
        if (this.settings.lineMode == 2) {
            buffer.addChunk(this.commands.underlineOn());
        }

        return buffer.getBytes();
    }

    /**
     * Closes the current page-mode line and opens the next. It acts only when bandMap holds
     * counted characters, or when called at a line start during a barcode. It appends a feed sized
     * from bandMap, records the band height, fills in the alignment move, and starts a fresh line
     * with its own placeholder chunks.
     */
    private void flushLine() {
        // The width is kept before lineWidth is zeroed, so the alignment offset is computed from
        // the finished line.
        int scaleBandHeight = this.lineWidth;
        if (this.bandMap.size() > 0 || this.atLineStart && this.inBarcode) {
            if (this.maxLineWidth < this.lineWidth) {
                this.maxLineWidth = this.lineWidth;
            }

            // Finds the largest fourth-level key in bandMap, which printText fills from
            // widthScale; it is 1 when every key is 1.
            int maxScale = 1;
            for (Integer charset : (Set<Integer>) this.bandMap.keySet()) {
                HashMap codePages = (HashMap) this.bandMap.get(charset);
                for (Integer page : (Set<Integer>) codePages.keySet()) {
                    HashMap byteLengths = (HashMap) codePages.get(page);
                    Iterator iterator = byteLengths.keySet().iterator();
                    while (iterator.hasNext()) {
                        for (Integer scale : (Set<Integer>) ((HashMap) byteLengths.get((Integer) iterator.next())).keySet()) {
                            if (maxScale < scale.intValue()) {
                                maxScale = scale;
                            }
                        }
                    }
                }
            }

            // Example: a largest key of 2 and lineSpacing 30 give a feed of 33. At a line start
            // inside a barcode, lineSpacing is dropped, leaving 3.
            int feed = maxScale * 3 - 3 + this.lineSpacing;
            int feedUnits = this.atLineStart && this.inBarcode ? feed - this.lineSpacing : feed;
            this.currentLine.addChunk(new byte[]{27, 74, (byte) feedUnits});
            // The last list element is currentLine, so this set keeps the list pointing at the
            // finished line.
            this.lineBuffers.set(this.lineBuffers.size() - 1, this.currentLine);
            this.lineWidth = 0;
            int rowUnit = 24;
            int[] table = PrinterSettings.toTable(this.settings.heightTable);
            int tallestScale = 1;
            int bandHeight = 1;
            // bandHeight is the largest product of the font's height-table entry and the
            // fourth-level key. For example, an entry of 24 with key 2 gives 48, which is added to
            // pageHeight.
            for (Integer charset : (Set<Integer>) this.bandMap.keySet()) {
                HashMap codePages = (HashMap) this.bandMap.get(charset);
                for (Integer page : (Set<Integer>) codePages.keySet()) {
                    HashMap byteLengths = (HashMap) codePages.get(page);
                    Iterator iterator = byteLengths.keySet().iterator();
                    while (iterator.hasNext()) {
                        for (Integer scale : (Set<Integer>) ((HashMap) byteLengths.get((Integer) iterator.next())).keySet()) {
                            int unit = table[charset.intValue()];
                            if (bandHeight < unit * scale.intValue()) {
                                tallestScale = scale;
                                bandHeight = unit * scale.intValue();
                                rowUnit = unit;
                            }
                        }
                    }
                }
            }

            // The leading placeholder of the finished line is replaced, so only the feed appended
            // above separates it from the next line.
            this.currentLine.chunks.set(0, new byte[]{});
            // Left alignment yields null and keeps the position chunk at markIndex as it was.
            if (this.graphicsMode == 1) {
                byte[] command = this.alignmentCommand(scaleBandHeight);
                if (command != null) {
                    this.currentLine.chunks.set(this.markIndex, command);
                }
            }

            // The counts start over for the new line, so each band is measured only from its own
            // characters.
            this.bandMap = new HashMap<>();
            this.pageHeight += bandHeight;
            this.currentLine = new CommandBuffer();
            this.lineBuffers.add(this.currentLine);
            // Chunk 0 of every line is a placeholder, and in graphics mode chunk 1 is the position
            // move that markIndex points to.
            this.currentLine.addChunk(new byte[]{27, 74, 0});
            if (this.graphicsMode == 1) {
                this.currentLine.addChunk(new byte[]{27, 36, 0, 0, 27, 92, 0, 0});
                this.markIndex = 1;
            }
        }
    }

    /**
     * Replaces the most recent zero-distance placeholder move in output with the space left on the
     * line. For example, recLineWidth of 576 dots, pendingSpace 200 and pendingAdjust 96 give 280,
     * sent as low 24 and high 1.
     */
    private void patchPendingMove() {
        if (this.pendingSpace != 0) {
            int keep = this.toDotsX(this.settings.recLineWidth) - this.pendingSpace - this.pendingAdjust;
            // When no space is left, it returns without clearing pendingSpace or pendingAdjust, so
            // the placeholder stays at zero.
            if (keep <= 0) {
                return;
            }

            // The search runs backwards from the end, so only the latest placeholder is patched.
            for (int i = this.output.chunks.size() - 1; i >= 0; --i) {
                byte[] existing = (byte[]) this.output.chunks.elementAt(i);
                if (existing.length == 4 && existing[0] == 27 && existing[1] == 92 && existing[2] == 0 && existing[3] == 0) {
                    int low = keep % 256;
                    int high = keep / 256;
                    this.output.chunks.set(i, new byte[]{27, 92, (byte) low, (byte) high});
                    break;
                }
            }

            this.pendingAdjust = 0;
            this.pendingSpace = 0;
        }
    }

    /**
     * Encodes an image as one downloaded raster with size bytes, a feed past it, an optional
     * offset, and then the print and trailing commands. It returns null when the raster bytes are
     * missing or fail.
     */
    private byte[] encodeBitmap(PrintSettings image, int defaultOffset) {
        int middle = image.lineSpacing;
        int stride = image.leftMargin;
        // widthBytes rounds lineSpacing up to whole bytes; 100 gives 13.
        int widthBytes = (middle + 7) / 8;
        // heightBytes rounds leftMargin up to a multiple of 32 and counts groups of 8; 70 rounds
        // to 96 and gives 12.
        int heightBytes = (stride + 31) / 32;
        heightBytes <<= 2;
        int imageWidth = image.lineSpacing * this.printerSpec.getScaleY();
        byte[] rasterData;
        try {
            rasterData = image.font.toRasterBytes();
            if (rasterData == null) {
                return null;
            }
        } catch (PortOpenException e) {
            return null;
        }

        CommandBuffer command = new CommandBuffer();
        command.addChunk(new byte[]{29, 42, (byte) widthBytes, (byte) heightBytes});
        command.addChunk(rasterData);
        // Example: 12 height bytes are 96 dots; with 3 dots of HRI spacing nothing is subtracted,
        // so 96 remain, giving no full 255-chunk plus the final one.
        int skipHeight = (heightBytes << 3) - (this.toDotsY(this.settings.hriSpacing) - 3);
        int count = skipHeight / 255;

        for (int i = 0; i < count; ++i) {
            command.addChunk(new byte[]{});
        }

        command.addChunk(new byte[]{});
        if (this.graphicsMode == 1) {
            int offset;
            switch (this.alignment) {
                case 1:
                    offset = (this.printWidth - imageWidth) / 2;
                    break;
                case 2:
                    offset = this.printWidth - imageWidth;
                    break;
                default:
                    offset = image.printDensity;
                    if (offset == -2) {
                        offset = (this.printWidth - imageWidth) / 2;
                    } else if (offset == -3) {
                        offset = this.printWidth - imageWidth;
                    } else if (offset <= 0) {
                        offset = defaultOffset;
                    }
            }

            if (offset != 0) {
                int low = offset % 256;
                int high = offset / 256;
                command.addChunk(new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high});
            }
        }

        command.addChunk(new byte[]{29, 47, 0});
        command.addChunk(new byte[]{29, 76, 0, 0});
        return command.getBytes();
    }

    /**
     * Encodes an image as one block per row, each with its own size bytes, feed, offset and print
     * command, followed by one trailing command. It returns null when the rows cannot be produced.
     */
    private byte[] encodeBitmapBlocks(PrintSettings image, int defaultOffset) {
        int imageWidth = image.lineSpacing * this.printerSpec.getScaleY();
        List rows;

        try {
            rows = image.font.toBlockRows();
        } catch (PortOpenException e) {
            return null;
        }

        int offset;
        if (this.graphicsMode == 1) {
            switch (this.alignment) {
                case 1:
                    offset = (this.printWidth - imageWidth) / 2;
                    break;
                case 2:
                    offset = this.printWidth - imageWidth;
                    break;
                default:
                    offset = image.printDensity;
                    if (offset == -2) {
                        offset = (this.printWidth - imageWidth) / 2;
                    } else if (offset == -3) {
                        offset = this.printWidth - imageWidth;
                    } else if (offset <= 0) {
                        offset = defaultOffset;
                    }
            }
        } else {
            offset = 0;
        }

        if (rows != null) {
            CommandBuffer buffer = new CommandBuffer();

            for (int i = 0; i < rows.size(); ++i) {
                byte[] data = (byte[]) rows.get(i);
                buffer.addChunk(new byte[]{29, 42, (byte) (data.length / 24), 3});
                buffer.addChunk(data);
                byte step;
                byte[] feed;
                // The first block is followed by a feed of 3 and every later block by 24.
                if (i == 0) {
                    step = 3;
                    feed = new byte[]{27, 74, step};
                    buffer.addChunk(feed);
                } else {
                    step = 24;
                    feed = new byte[]{27, 74, step};
                    buffer.addChunk(feed);
                }

                // The offset is set again after each block so every row starts at the same
                // horizontal position.
                if (offset != 0) {
                    int low = offset % 256;
                    int high = offset / 256;
                    feed = new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high};
                    buffer.addChunk(feed);
                }

                buffer.addChunk(new byte[]{29, 47, 0});
            }

            buffer.addChunk(new byte[]{29, 76, 0, 0});
            return buffer.getBytes();
        } else {
            return null;
        }
    }

    /**
     * Image path used when settings.useRaster is set and the image is not reversed. It builds a
     * direction and area prefix that encodeBitmapList repeats before each block, and it wraps any
     * failure as a PortOpenException with code 106.
     */
    private byte[] encodeRasterBlock(PrintSettings image) throws PortOpenException {
        CommandBuffer prefix = new CommandBuffer();
        // graphicsMode must be 1 before encodeBitmapList runs, or no offsets are computed.
        this.graphicsMode = 1;
        // Directions 1 and 3 take printWidth from the area's horizontal extent; every other
        // direction takes the vertical one.
        if (this.settings.printDirection != 1 && this.settings.printDirection != 3) {
            this.printWidth = this.toDotsY(this.settings.areaBounds[3]);
        } else {
            this.printWidth = this.toDotsX(this.settings.areaBounds[2]);
        }

        try {
            if (this.settings.printDirection == 1) {
                prefix.addChunk(new byte[]{27, 84, 0});
            } else if (this.settings.printDirection == 2) {
                prefix.addChunk(new byte[]{});
            } else if (this.settings.printDirection == 3) {
                prefix.addChunk(new byte[]{});
            } else if (this.settings.printDirection == 4) {
                prefix.addChunk(new byte[]{});
            }

            int left = this.toDotsX(this.settings.areaBounds[0]);
            int top = this.toDotsY(this.settings.areaBounds[1]);
            int right = this.toDotsX(this.settings.areaBounds[2]);
            int bottom = this.toDotsY(this.settings.areaBounds[3]);
            // Each area edge is converted to dots and sent as a low byte then a high byte, in the
            // order left, top, right, bottom.
            prefix.addChunk(new byte[]{27, 87, (byte) (left % 256), (byte) (left / 256), (byte) (top % 256), (byte) (top / 256), (byte) (right % 256), (byte) (right / 256), (byte) (bottom % 256), (byte) (bottom / 256)});
            // The vertical page-mode offset in dots is the starting range, so a large offset
            // shortens the part of the image that is encoded.
            byte[] buffer = this.encodeBitmapList(image, this.toDotsX(this.settings.pageModeHorizontal), this.toDotsY(this.settings.pageModeVertical), prefix);
            if (buffer != null) {
                this.output.addChunk(buffer);
            }

            this.output.addChunk(new byte[]{27, 74, 0});
        } catch (Exception e) {
            throw new PortOpenException(106, e.getMessage());
        } finally {
            this.pageMode = 0;
            this.graphicsMode = 0;
        }

        return this.output.getBytes();
    }

    /**
     * Encodes a reversed image as graphics data taken from image.bitmap, followed by feeds, an
     * optional offset and a print command. Data over 393216 bytes throws a PortOpenException with
     * codes 114 and 206; a missing bitmap returns null.
     */
    private byte[] encodeGraphicImage(PrintSettings image, int defaultOffset) {
        int stride = image.leftMargin;
        int imageWidth = image.lineSpacing * this.printerSpec.getScaleY();
        byte[] bitmap;
        try {
            if (image.bitmap != null) {
                bitmap = image.bitmap.toPrintData(0, false);
                if (bitmap.length > 393216) {
                    throw new PortOpenException(114, 206);
                }
            } else {
                bitmap = null;
            }

            if (bitmap == null) {
                return null;
            }
        } catch (PortOpenException e) {
            throw e;
        }

        CommandBuffer command = new CommandBuffer();
        command.addChunk(new byte[]{29, 40, 76, 5, 0, 48, 81, 67, 76, 82});
        command.addChunk(bitmap);
        // The height used for feeds is at least 21 dots, even for a shorter image.
        if (stride < 21) {
            stride = 21;
        }

        int skipHeight = this.toDotsY(this.settings.hriSpacing) - 3;
        // fill is the image height, after the 21-dot floor, minus the HRI spacing less 3, and one
        // chunk is added per full 255 of it.
        int fill = stride - skipHeight;
        int count = fill / 255;

        for (int i = 0; i < count; ++i) {
            command.addChunk(new byte[]{});
        }

        command.addChunk(new byte[]{});
        if (this.graphicsMode == 1) {
            int offset;
            switch (this.alignment) {
                case 1:
                    offset = (this.printWidth - imageWidth) / 2;
                    break;
                case 2:
                    offset = this.printWidth - imageWidth;
                    break;
                default:
                    offset = image.printDensity;
                    if (offset == -2) {
                        offset = (this.printWidth - imageWidth) / 2;
                    } else if (offset == -3) {
                        offset = this.printWidth - imageWidth;
                    } else if (offset <= 0) {
                        offset = defaultOffset;
                    }
            }

            if (offset != 0) {
                int low = offset % 256;
                int high = offset / 256;
                command.addChunk(new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high});
            }
        }

        command.addChunk(new byte[]{29, 40, 76, 6, 0, 48, 85, 48, 48, 1, 1});
        // fix offsets the padding added by the 21-dot floor against the HRI spacing. For example,
        // leftMargin 10 raises stride to 21; with skipHeight 0, fix is -11.
        int fix = skipHeight - (stride - image.leftMargin);
        if (fix > 0) {
            command.addChunk(new byte[]{27, 74, (byte) fix});
        } else if (fix < 0) {
            // A negative fix is sent as a 16-bit two's complement move: -11 becomes bytes 245 and
            // 255.
            command.addChunk(new byte[]{29, 92, (byte) (fix + 256), -1});
        }

        command.addChunk(new byte[]{29, 76, 0, 0});
        return command.getBytes();
    }

    /**
     * Must be called before any print method; the handle and printerSpec are used by every dot
     * conversion.
     */
    public final void initialize(int handle, int port, String deviceName, PrintContext printerSpec, String encoding) {
        this.handle = handle;
        this.mode = port;
        this.deviceName = deviceName;
        this.printerSpec = printerSpec;
        this.encoding = encoding;
    }

    /**
     * Must be called before any print method; nearly every step reads layout and font choices from
     * these settings.
     */
    public final void setSettings(PrinterSettings settings) {
        this.settings = settings;
    }

    /**
     * Converts text to command bytes, handling line breaks, tabs, buffer insertions, escape
     * sequences and ordinary characters. In line mode everything goes to output. In page mode the
     * setup goes to headerBuffer and text goes to currentLine, while bandMap and lineWidth are
     * updated for flushLine. newLine sets the starting line-start state.
     */
    public final byte[] printText(String text, boolean newLine) throws PortOpenException {
        this.alignment = 0;
        this.atLineStart = newLine;
        // The line width in dots; once columnPos reaches it, each further character adds one more
        // line to the time estimate.
        int lineLimit = this.toDotsX(this.settings.recLineWidth);
        StringBuffer data = new StringBuffer(text);

        // A rotation change is acknowledged once: the flag is cleared and, in line mode, a line
        // feed is sent.
        if (this.settings.rotationChanged) {
            this.settings.rotationChanged = false;
            if (this.pageMode == 0) {
                this.output.addChunk(this.commands.lineFeed());
            }
        }

        // Line mode starts each call from the configured font; page mode keeps the font set by
        // printReceipt or printPage, or by earlier tags.
        if (this.pageMode == 0) {
            this.charsetIndex = this.settings.fontIndex;
        }

        if (this.pageMode == 0) {
            this.output.addChunk(this.commands.selectPrintMode(this.mode));
        }

        // Reset, setup and an extra command are written before the text. In page mode they go to
        // headerBuffer, so they precede all line buffers in the final output.
        if (this.pageMode == 0) {
            this.output.addChunk(this.resetPrinter());
        } else {
            this.headerBuffer.addChunk(this.resetPrinter());
        }

        if (this.pageMode == 0) {
            this.output.addChunk(this.emptyCommand());
        } else {
            this.headerBuffer.addChunk(this.emptyCommand());
        }

        if (this.pageMode == 0) {
            this.output.addChunk(this.buildSetupCommands());
        } else {
            this.headerBuffer.addChunk(this.buildSetupCommands());
        }

        // total is re-read after the buffer insertions below, because they lengthen data while the
        // loop runs.
        int total = data.length();
        this.heightScale = 1;
        this.widthScale = 1;
        int printed = 0;

        for (int i = 0; i < total; ++i) {
            char ch = data.charAt(i);
            int codePoint = data.codePointAt(i);
            if (ch == '\n') {
                // In page mode a second newline in a row writes a raw newline byte into the line.
                // flushLine does nothing while bandMap is empty and no barcode is in progress, so
                // this byte is what advances past the blank line.
                if (this.pageMode == 1 && i > 0 && data.charAt(i - 1) == ch) {
                    this.currentLine.append(ch);
                }

                // In line mode any right-alignment placeholder is patched before the newline is
                // written.
                if (this.pageMode == 0) {
                    this.patchPendingMove();
                    this.output.append("\n");
                } else {
                    this.flushLine();
                }

                this.pendingChars = 0;
                this.columnPos = 0;
                // A carriage return straight after a newline is skipped as part of the same break.
                if (i < total - 1 && data.charAt(i + 1) == '\r') {
                    ++i;
                }

                this.atLineStart = true;
                this.estimatedTime += this.printerSpec.computeLength(2, 1);
            } else if (ch == '\r') {
                // A lone carriage return after text writes a newline followed by a style reset.
                // One that starts a CRLF pair is left to the newline branch.
                if (this.pendingChars != 0 && (i >= total - 1 || data.charAt(i + 1) != '\n')) {
                    if (this.pageMode == 0) {
                        this.output.append("\n");
                    } else {
                        this.currentLine.append("\n");
                    }

                    if (this.pageMode == 0) {
                        this.output.addChunk(this.resetPrinter());
                    } else {
                        this.currentLine.addChunk(this.resetPrinter());
                    }

                    this.pendingChars = 0;
                    this.columnPos = 0;
                }

                this.atLineStart = true;
            } else if (ch == '\t') {
                // Tab stops are eight character widths of the current font, so the tab width is
                // taken from the width table.
                int tabWidth = PrinterSettings.toTable(this.settings.widthTable)[this.charsetIndex];
                // advance to the next stop of eight characters
                if (this.pageMode == 0) {
                    // Shift binds looser than multiplication, so this rounds up to the next
                    // multiple of tabWidth times 8. For example, tabWidth 12 and columnPos 100
                    // give 192.
                    this.columnPos = (this.columnPos / (tabWidth << 3) + 1) * tabWidth << 3;
                } else {
                    this.lineWidth = (this.lineWidth / (tabWidth << 3) + 1) * tabWidth << 3;
                }

                if (this.pageMode == 0) {
                    this.output.append("\t");
                } else {
                    this.currentLine.append("\t");
                }

                // A tab adds 8 to printed, the count that is passed to the time estimate.
                printed += 8;
            } else if (data.toString().startsWith("", i)) {
                // The content of printerSpec.outputBuffer is inserted just after the
                // four-character tag. Skipping three here plus the loop increment lands on the
                // inserted text, so it is processed like typed text.
                String value = this.printerSpec.outputBuffer.toString();
                data.insert(i + 4, value);
                total = data.length();
                i += 3;
            } else if (data.toString().startsWith("", i)) {
                String value = this.printerSpec.tempBuffer.toString();
                data.insert(i + 4, value);
                total = data.length();
                i += 3;
            } else if (data.toString().startsWith("", i)) {
                // An escape sequence is decoded starting two characters on; the loop index then
                // moves by the count that parseData reports.
                int[] slice = new int[1];
                if (this.pageMode == 0) {
                    this.output.addChunk(this.parseData(data.toString(), i + 2, slice));
                } else {
                    this.currentLine.addChunk(this.parseData(data.toString(), i + 2, slice));
                }

                i += slice[0];
            } else {
                // The character's width in dots comes from the current font's entry in the width
                // table.
                int pt = PrinterSettings.toTable(this.settings.widthTable)[this.charsetIndex];

                byte[] byteArray;
                try {
                    // A failed encoding is caught below, so the character is dropped, yet it still
                    // counts in pendingChars and clears the line start.
                    byteArray = String.format("", codePoint).getBytes(this.encoding);
                    // A supplementary code point spans two chars, so the extra one is skipped.
                    i += Character.charCount(codePoint) - 1;
                    // Under code page 65001 the byte width comes from TextUtil.utf8Width.
                    // Otherwise any multi-byte result counts as double width, and the width in
                    // dots doubles for anything but 1.
                    if (this.settings.codePage == 65001) {
                        this.charByteLength = TextUtil.utf8Width(byteArray);
                    } else if (byteArray.length > 1) {
                        this.charByteLength = 2;
                    } else {
                        this.charByteLength = 1;
                    }

                    if (this.charByteLength != 1) {
                        pt <<= 1;
                    }

                    // In page mode a character that would pass printWidth closes the line first,
                    // and the new line starts at that character's width.
                    if (this.pageMode == 1) {
                        int width = this.lineWidth;
                        int scale = this.heightScale;
                        if (pt * scale + width > this.printWidth) {
                            this.flushLine();
                            this.lineWidth = pt * this.heightScale;
                        } else {
                            this.lineWidth = width + pt * scale;
                        }

                        int byteLength = this.charByteLength;

                        try {
                            new HashMap<>();
                            HashMap newByteLengths = new HashMap<>();
                            HashMap newWidths = new HashMap<>();
                            HashMap newHeights = new HashMap<>();
                            // Adds one count at
                            // bandMap[charsetIndex][codePage][byteLength][widthScale][heightScale],
                            // creating each missing level on the way, so flushLine can find the
                            // largest scale used on the line.
                            HashMap codePages = (HashMap) this.bandMap.get(this.charsetIndex);
                            if (codePages == null) {
                                newHeights.put(this.heightScale, 1);
                                newWidths.put(this.widthScale, newHeights);
                                newByteLengths.put(byteLength, newWidths);
                                HashMap newCodePages = new HashMap<>();
                                newCodePages.put(this.codePage, newByteLengths);
                                this.bandMap.put(this.charsetIndex, newCodePages);
                            } else {
                                HashMap byteLengths = (HashMap) codePages.get(this.codePage);
                                if (byteLengths == null) {
                                    newHeights.put(this.heightScale, 1);
                                    newWidths.put(this.widthScale, newHeights);
                                    HashMap addedByteLengths = new HashMap<>();
                                    addedByteLengths.put(byteLength, newWidths);
                                    codePages.put(this.codePage, addedByteLengths);
                                } else {
                                    HashMap widths = (HashMap) byteLengths.get(byteLength);
                                    if (widths == null) {
                                        newHeights.put(this.heightScale, 1);
                                        HashMap addedWidths = new HashMap<>();
                                        addedWidths.put(this.widthScale, newHeights);
                                        byteLengths.put(byteLength, addedWidths);
                                        codePages.put(this.codePage, byteLengths);
                                    } else {
                                        HashMap heights = (HashMap) widths.get(this.widthScale);
                                        if (heights == null) {
                                            HashMap addedHeights = new HashMap<>();
                                            addedHeights.put(this.heightScale, 1);
                                            widths.put(this.widthScale, addedHeights);
                                            byteLengths.put(byteLength, widths);
                                            codePages.put(this.codePage, byteLengths);
                                        } else {
                                            Integer count = (Integer) heights.get(this.heightScale);
                                            if (count == null) {
                                                heights.put(this.heightScale, 1);
                                            } else {
                                                Integer next = count.intValue() + 1;
                                                heights.put(this.heightScale, next);
                                            }

                                            widths.put(this.widthScale, heights);
                                            byteLengths.put(byteLength, widths);
                                            codePages.put(this.codePage, byteLengths);
                                        }
                                    }
                                }

                                this.bandMap.put(this.charsetIndex, codePages);
                            }
                        } catch (Exception e) {
                            // Any failure while counting is reported as a PortOpenException with
                            // code 106.
                            throw new PortOpenException(106, e.getMessage());
                        }
                    } else {
                        // In line mode columnPos advances by the character width times
                        // heightScale, which the size tag sets.
                        this.columnPos += this.heightScale * pt;
                        if (this.columnPos >= lineLimit) {
                            this.estimatedTime += this.printerSpec.computeLength(2, 1);
                        }

                        // Text that starts before a pending right-alignment placeholder cancels
                        // it, leaving the placeholder at zero.
                        if (this.columnPos < this.pendingSpace) {
                            this.pendingAdjust = 0;
                            this.pendingSpace = 0;
                        }

                        // Characters printed after the placeholder add their width to
                        // pendingAdjust, so the patched move leaves exactly room for them.
                        if (this.pendingSpace > 0) {
                            this.pendingAdjust += pt * this.heightScale;
                        }
                    }

                    // Each encoded byte adds one to printed, so multi-byte characters count per
                    // byte in the time estimate.
                    for (int j = 0; j < byteArray.length; ++j) {
                        ++printed;
                        if (this.pageMode == 0) {
                            this.output.append(byteArray[j]);
                        } else {
                            this.currentLine.append(byteArray[j]);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                }

                ++this.pendingChars;
                this.atLineStart = false;
            }
        }

        if (this.pendingChars != 0) {
            this.pendingChars = 0;
        }

        // The whole call is charged once with the byte count. The returned bytes are the full
        // output buffer, which in page mode holds only what earlier calls put there.
        this.estimatedTime += this.printerSpec.computeLength(1, printed);
        return this.output.getBytes();
    }

    /**
     * Builds a page-mode receipt from a list of maps, each with a "PrintData" string and a
     * "RecLineSpacing" value. Every non-empty line goes through printText into per-line buffers.
     * After that, a header with spacing and an area sized from the widest line is emitted,
     * followed by all lines and a closing feed. Any failure is wrapped as code 106, and pageMode
     * returns to 0.
     */
    public final byte[] printReceipt(List lines, int profile) throws PortOpenException {
        this.pageMode = 1;
        this.heightScale = this.widthScale = 1;
        this.codePage = this.settings.codePage;
        this.charsetIndex = this.settings.fontIndex;
        this.printerType = profile;
        this.headerBuffer = new CommandBuffer();
        this.currentLine = new CommandBuffer();
        // The first line starts with the placeholder that flushLine or the final block replaces.
        this.currentLine.addChunk(new byte[]{27, 74, 0});
        this.lineBuffers = new ArrayList<>();
        this.lineBuffers.add(this.currentLine);

        try {
            this.bandMap = new HashMap<>();
            String previous = "";
            String current = "";

            for (int i = 0; i < lines.size(); ++i) {
                Map entry = (Map) lines.get(i);
                String lineText = (String) entry.get("PrintData");

                // A list with one entry remembers its text, so an empty single line produces no
                // page commands at all.
                if (i == 0 && lines.size() == 1) {
                    current = lineText;
                }

                // Spacing is read before the empty check, so an empty entry still sets lineSpacing
                // for the line that follows.
                this.lineSpacing = this.toDotsY((Integer) entry.get("RecLineSpacing"));
                if (lineText == null || lineText.equals("")) {
                    continue;
                }

                // Each line is passed with newLine true; line breaks inside the text are handled
                // by flushLine through printText.
                this.printText(lineText, true);
                previous = "";
            }

            if (this.lineBuffers.size() > 0 && previous.equals("")) {
                if (lines.size() != 1 || current != null && current.length() > 0) {
                    int rowHeight = this.toDotsY(this.settings.recLineSpacing);
                    int[] scales = PrinterSettings.toTable(this.settings.heightTable);
                    PrinterSettings.toTable(this.settings.spacingTable);
                    int multiWidthFlag = 24;
                    Iterator iterator = this.bandMap.keySet().iterator();
                    int multiWidth = 1;
                    int sbcsCount = 1;

                    // The same largest-band search as flushLine, run on the last, unflushed line;
                    // its height is added to pageHeight.
                    while (iterator.hasNext()) {
                        Integer scale = (Integer) iterator.next();
                        HashMap codePages = (HashMap) this.bandMap.get(scale);
                        for (Integer page : (Set<Integer>) codePages.keySet()) {
                            HashMap byteLengths = (HashMap) codePages.get(page);
                            Iterator widthIter = byteLengths.keySet().iterator();
                            while (widthIter.hasNext()) {
                                for (Integer variant : (Set<Integer>) ((HashMap) byteLengths.get((Integer) widthIter.next())).keySet()) {
                                    int unit = scales[scale.intValue()];
                                    if (multiWidth < unit * variant.intValue()) {
                                        multiWidth = unit * variant.intValue();
                                        sbcsCount = variant;
                                        multiWidthFlag = unit;
                                    }
                                }
                            }
                        }
                    }

                    this.pageHeight += multiWidth;
                    if (this.maxLineWidth < this.lineWidth) {
                        this.maxLineWidth = this.lineWidth;
                    }

                    // A last line with counted text keeps an emptied placeholder slot; a line
                    // without text has the slot removed.
                    if (this.bandMap.size() > 0) {
                        this.currentLine.chunks.set(0, new byte[0]);
                    } else {
                        this.currentLine.chunks.remove(0);
                    }

                    this.headerBuffer.addChunk(new byte[0]);
                    this.headerBuffer.addChunk(new byte[0]);
                    if (this.printerType == 258) {
                        this.headerBuffer.addChunk(new byte[0]);
                    } else {
                        this.headerBuffer.addChunk(new byte[0]);
                    }

                    // Line spacing is written in dots converted from settings.recLineSpacing.
                    this.headerBuffer.addChunk(new byte[]{27, 51, (byte) rowHeight});
                    int limit = this.toDotsX(this.settings.recLineWidth);
                    int lowHeight = limit % 256;
                    int highHeight = limit / 256;
                    int maxWidth = this.maxLineWidth;
                    int lowWidth = maxWidth % 256;
                    int highWidth = maxWidth / 256;
                    // The area starts at 0,0. The third pair is the receipt width in dots from
                    // recLineWidth, and the fourth is maxLineWidth, each sent as low byte then
                    // high byte.
                    this.headerBuffer.addChunk(new byte[]{27, 87, 0, 0, 0, 0, (byte) lowHeight, (byte) highHeight, (byte) lowWidth, (byte) highWidth});
                    this.output.addChunk(this.headerBuffer.getBytes());

                    // Lines are copied out in the order they were opened; null entries are
                    // skipped.
                    for (int i = 0; i < this.lineBuffers.size(); ++i) {
                        this.currentLine = (CommandBuffer) this.lineBuffers.get(i);
                        if (this.currentLine != null) {
                            this.output.addChunk(this.currentLine.getBytes());
                        }
                    }

                    this.output.addChunk(new byte[]{27, 74, 0});
                    this.output.addChunk(new byte[]{});
                }
            }
        } catch (Exception e) {
            throw new PortOpenException(106, e.getMessage());
        } finally {
            this.pageMode = 0;
        }

        return this.output.getBytes();
    }

    /**
     * Wraps caller-supplied image bytes in page-mode setup: direction, area, vertical feeds, a top
     * margin feed, optional extra feed, and a horizontal offset. imageWidth must already be in
     * dots, since the centre and right offsets use it without conversion.
     */
    public final byte[] printRaw(byte[] body, int topMargin, int imageWidth, int leftOffset, int feedMode) throws PortOpenException {
        this.graphicsMode = 1;
        // Directions 1 and 3 take printWidth from the horizontal extent of the area; every other
        // direction takes the vertical one.
        if (this.settings.printDirection != 1 && this.settings.printDirection != 3) {
            this.printWidth = this.toDotsY(this.settings.areaBounds[3]);
        } else {
            this.printWidth = this.toDotsX(this.settings.areaBounds[2]);
        }

        try {
            if (this.settings.printDirection == 1) {
                this.output.addChunk(new byte[]{27, 84, 0});
            } else if (this.settings.printDirection == 2) {
                this.output.addChunk(new byte[]{});
            } else if (this.settings.printDirection == 3) {
                this.output.addChunk(new byte[]{});
            } else if (this.settings.printDirection == 4) {
                this.output.addChunk(new byte[]{});
            }

            int left = this.toDotsX(this.settings.areaBounds[0]);
            int top = this.toDotsY(this.settings.areaBounds[1]);
            int right = this.toDotsX(this.settings.areaBounds[2]);
            int bottom = this.toDotsY(this.settings.areaBounds[3]);
            this.output.addChunk(new byte[]{27, 87, (byte) (left % 256), (byte) (left / 256), (byte) (top % 256), (byte) (top / 256), (byte) (right % 256), (byte) (right / 256), (byte) (bottom % 256), (byte) (bottom / 256)});
            // The vertical page-mode offset adds one chunk for each full 255 dots plus one more.
            if (this.settings.pageModeVertical > 0) {
                int feed = this.toDotsY(this.settings.pageModeVertical);
                int count = feed / 255;

                for (int i = 0; i < count; ++i) {
                    this.output.addChunk(new byte[]{});
                }

                this.output.addChunk(new byte[]{});
            }

            // The top margin is fed less the HRI spacing and only when the result is positive; for
            // example 40 dots of margin with 10 of spacing feed 30.
            int feed = this.toDotsY(topMargin) - this.toDotsY(this.settings.hriSpacing);
            if (feed > 0) {
                this.output.addChunk(new byte[]{27, 74, (byte) feed});
            }

            // feedMode -12 adds a feed of the HRI spacing plus 6 dots.
            if (feedMode == -12) {
                int extra = this.toDotsY(this.settings.hriSpacing) + 6;
                this.output.addChunk(new byte[]{27, 74, (byte) extra});
            }

            // -2 centres and -3 right-aligns the image. Any other value of zero or less falls back
            // to settings.pageModeHorizontal, and a positive value is converted to dots.
            int offset;
            if (leftOffset == -2) {
                offset = (this.printWidth - imageWidth) / 2;
            } else if (leftOffset == -3) {
                offset = this.printWidth - imageWidth;
            } else {
                offset = this.toDotsX(leftOffset <= 0 ? this.settings.pageModeHorizontal : leftOffset);
            }

            if (offset != 0) {
                int low = offset % 256;
                int high = offset / 256;
                this.output.addChunk(new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high});
            }

            this.output.addChunk(body);
            this.output.addChunk(new byte[]{27, 74, 0});
        } catch (Exception e) {
            throw new PortOpenException(106, e.getMessage());
        } finally {
            this.pageMode = 0;
            this.graphicsMode = 0;
        }

        return this.output.getBytes();
    }

    public final boolean isAtLineStart() {
        return this.atLineStart;
    }

    public final long getEstimatedTime() {
        return this.estimatedTime;
    }

    /**
     * Chooses between the raster path and the page-mode bitmap encoders.
     */
    public final byte[] printImage(PrintSettings image) throws PortOpenException {
        // Non-reversed images go through encodeRasterBlock when settings.useRaster is set.
        if (!image.reverse && this.settings.useRaster) {
            return this.encodeRasterBlock(image);
        } else {
            // Sets up direction, area and vertical feeds as printRaw does, then encodes rows for a
            // normal image or graphics data for a reversed one.
            this.graphicsMode = 1;
            if (this.settings.printDirection != 1 && this.settings.printDirection != 3) {
                this.printWidth = this.toDotsY(this.settings.areaBounds[3]);
            } else {
                this.printWidth = this.toDotsX(this.settings.areaBounds[2]);
            }

            try {
                if (this.settings.printDirection == 1) {
                    this.output.addChunk(new byte[]{27, 84, 0});
                } else if (this.settings.printDirection == 2) {
                    this.output.addChunk(new byte[]{});
                } else if (this.settings.printDirection == 3) {
                    this.output.addChunk(new byte[]{});
                } else if (this.settings.printDirection == 4) {
                    this.output.addChunk(new byte[]{});
                }

                int left = this.toDotsX(this.settings.areaBounds[0]);
                int top = this.toDotsY(this.settings.areaBounds[1]);
                int right = this.toDotsX(this.settings.areaBounds[2]);
                int bottom = this.toDotsY(this.settings.areaBounds[3]);
                this.output.addChunk(new byte[]{27, 87, (byte) (left % 256), (byte) (left / 256), (byte) (top % 256), (byte) (top / 256), (byte) (right % 256), (byte) (right / 256), (byte) (bottom % 256), (byte) (bottom / 256)});
                if (this.settings.pageModeVertical > 0) {
                    int feed = this.toDotsY(this.settings.pageModeVertical);
                    int count = feed / 255;

                    for (int i = 0; i < count; ++i) {
                        this.output.addChunk(new byte[]{});
                    }

                    this.output.addChunk(new byte[]{});
                }

                // The configured horizontal offset in dots is passed as the fallback for images
                // without their own positive offset.
                int defaultOffset = this.toDotsX(this.settings.pageModeHorizontal);
                byte[] buffer;
                if (!image.reverse) {
                    buffer = this.encodeBitmapBlocks(image, defaultOffset);
                } else {
                    buffer = this.encodeGraphicImage(image, defaultOffset);
                }

                if (buffer != null) {
                    this.output.addChunk(buffer);
                }

                this.output.addChunk(new byte[]{27, 74, 0});
            } catch (Exception e) {
                throw new PortOpenException(106, e.getMessage());
            } finally {
                this.pageMode = 0;
                this.graphicsMode = 0;
            }

            return this.output.getBytes();
        }
    }

    /**
     * Lays out a whole text as one page: each line gets a placeholder, vertical feeds and a
     * position chunk, and then printText fills the lines. Afterwards the last line is aligned, and
     * a header with direction, spacing and area is emitted before all lines and a closing feed.
     * Any failure is wrapped as code 106, and both mode flags return to 0.
     */
    public final byte[] printPage(String text) throws PortOpenException {
        this.pageMode = 1;
        this.graphicsMode = 1;
        this.heightScale = this.widthScale = 1;
        this.codePage = this.settings.codePage;
        this.charsetIndex = this.settings.fontIndex;
        this.markIndex = 0;
        // Directions 1 and 3 use the horizontal extent of the area for printWidth; every other
        // direction uses the vertical one.
        if (this.settings.printDirection != 1 && this.settings.printDirection != 3) {
            this.printWidth = this.toDotsY(this.settings.areaBounds[3]);
        } else {
            this.printWidth = this.toDotsX(this.settings.areaBounds[2]);
        }

        this.headerBuffer = new CommandBuffer();
        this.currentLine = new CommandBuffer();
        this.currentLine.addChunk(new byte[]{27, 74, 0});
        // markIndex is counted up with each chunk added, so it ends at the index of the position
        // move added below. Example: with two vertical chunks it ends at 3.
        ++this.markIndex;
        if (this.settings.pageModeVertical > 0) {
            int feed = this.toDotsY(this.settings.pageModeVertical);
            int count = feed / 255;

            for (int j = 0; j < count; ++j) {
                this.currentLine.addChunk(new byte[]{});
                ++this.markIndex;
            }

            this.currentLine.addChunk(new byte[]{});
            ++this.markIndex;
        }

        // The first line starts at the configured horizontal offset; alignment may later replace
        // this move.
        int offset = this.toDotsX(this.settings.pageModeHorizontal);
        int low = offset % 256;
        int high = offset / 256;
        this.currentLine.addChunk(new byte[]{27, 36, 0, 0, 27, 92, (byte) low, (byte) high});
        this.lineBuffers = new ArrayList<>();
        this.lineBuffers.add(this.currentLine);

        try {
            this.bandMap = new HashMap<>();
            this.lineSpacing = this.toDotsY(this.settings.recLineSpacing);
            // Only the first line gets the vertical offset; later lines opened by flushLine start
            // with just a placeholder and a zero position.
            this.printText(text, true);
            int rowHeight = this.toDotsY(this.settings.recLineSpacing);
            int[] table = PrinterSettings.toTable(this.settings.heightTable);
            PrinterSettings.toTable(this.settings.spacingTable);
            int slice = 24;
            Iterator iterator = this.bandMap.keySet().iterator();
            int multiWidth = 1;
            int band = 1;

            // The largest band of the unflushed last line is found as in flushLine. Unlike
            // printReceipt, its height is not added to pageHeight here.
            while (iterator.hasNext()) {
                Integer scale = (Integer) iterator.next();
                HashMap codePages = (HashMap) this.bandMap.get(scale);
                for (Integer page : (Set<Integer>) codePages.keySet()) {
                    HashMap byteLengths = (HashMap) codePages.get(page);
                    Iterator widthIter = byteLengths.keySet().iterator();
                    while (widthIter.hasNext()) {
                        for (Integer variant : (Set<Integer>) ((HashMap) byteLengths.get((Integer) widthIter.next())).keySet()) {
                            int unit = table[scale.intValue()];
                            if (band < unit * variant.intValue()) {
                                band = variant.intValue() * unit;
                                multiWidth = variant;
                                slice = unit;
                            }
                        }
                    }
                }
            }

            // The last line's placeholder is emptied, and its position chunk is replaced when the
            // alignment is centre or right.
            this.currentLine.chunks.set(0, new byte[0]);
            byte[] alignCommand = this.alignmentCommand(this.lineWidth);
            if (alignCommand != null) {
                this.currentLine.chunks.set(this.markIndex, alignCommand);
            }

            if (this.settings.printDirection == 1) {
                this.headerBuffer.addChunk(new byte[]{27, 84, 0});
            } else if (this.settings.printDirection == 2) {
                this.headerBuffer.addChunk(new byte[0]);
            } else if (this.settings.printDirection == 3) {
                this.headerBuffer.addChunk(new byte[0]);
            } else if (this.settings.printDirection == 4) {
                this.headerBuffer.addChunk(new byte[0]);
            }

            // Line spacing comes from settings.recLineSpacing in dots; the area uses all four
            // configured bounds rather than the widest line.
            this.headerBuffer.addChunk(new byte[]{27, 51, (byte) rowHeight});
            int left = this.toDotsX(this.settings.areaBounds[0]);
            int top = this.toDotsY(this.settings.areaBounds[1]);
            int right = this.toDotsX(this.settings.areaBounds[2]);
            int bottom = this.toDotsY(this.settings.areaBounds[3]);
            this.headerBuffer.addChunk(new byte[]{27, 87, (byte) (left % 256), (byte) (left / 256), (byte) (top % 256), (byte) (top / 256), (byte) (right % 256), (byte) (right / 256), (byte) (bottom % 256), (byte) (bottom / 256)});
            this.output.addChunk(this.headerBuffer.getBytes());

            // Header first, then every line buffer in order; null entries are skipped.
            for (int i = 0; i < this.lineBuffers.size(); ++i) {
                this.currentLine = (CommandBuffer) this.lineBuffers.get(i);
                if (this.currentLine != null) {
                    this.output.addChunk(this.currentLine.getBytes());
                }
            }

            this.output.addChunk(new byte[]{27, 74, 0});
        } catch (Exception e) {
            throw new PortOpenException(106, e.getMessage());
        } finally {
            this.pageMode = 0;
            this.graphicsMode = 0;
        }

        return this.output.getBytes();
    }
}
