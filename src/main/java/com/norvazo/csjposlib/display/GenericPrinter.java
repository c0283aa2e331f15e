/*
 * Drives a receipt printer over the connection handed in by a PrinterConnector, fixing per-model
 * limits at construction and turning print, drawer, bitmap, feed and status calls into byte
 * commands. Commands go out at once through sendImmediate or sendData or, in batch mode, are
 * appended to pendingChunks while queueCommand records a code and a count for some of them.
 * printerCheck polls the device through requestStatusByte and stores the result in statusBits,
 * which both status methods only mask. Construction order matters: the alias lists fill before
 * setEncoding runs, and the model fields are set before the preset and onInit read them.
 */
package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.escpos.CommandProvider;
import com.norvazo.csjposlib.escpos.EscPosCommands;
import com.norvazo.csjposlib.escpos.PrintContext;
import com.norvazo.csjposlib.escpos.RasterImage2;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;

/**
 * Keeps one model's configuration in inherited Printer fields plus the private flags below; every
 * public operation is final.
 */
final class GenericPrinter extends Printer {
   /**
    * Loaded once per class and shared by every instance; loadCharsetAliases walks its values in
    * the map's sorted name order.
    */
   private static SortedMap charsets = Charset.availableCharsets();
   /**
    * Always assigned together with encoding in setEncoding.
    */
   private String encodingName = "";
   // lower-case aliases of the charsets that select code page 932 and 65001
   private ArrayList cp932Aliases = new ArrayList();
   private ArrayList cp65001Aliases = new ArrayList();
   /**
    * Written only by printerCheck, as a base of 0 or 2 plus reply bits; stays 0 until the first
    * successful check.
    */
   private int statusBits = 0;
   /**
    * Appended after the initialize command by initPrinter, but only when statusMode is above 0.
    */
   private byte[] initSuffix = new byte[]{};
   /**
    * When false, openDrawer returns 1101 before looking at its arguments.
    */
   private boolean drawerSupported = true;
   /**
    * When false, printData stops counting ESC RS sequences in batch mode.
    */
   private boolean buzzerSupported = true;
   /**
    * Chosen per model, from 0 to 3; initPrinter copies it into connection.statusMask.
    */
   private int statusMode = 0;
   // the same object as context, under the name this class uses
   private PrintContext device;
   // set from the model: wideMode is read by disconnect, pageMode by watermarkPrint
   private boolean wideMode = false;
   private boolean pageMode = false;
   /**
    * Set to 3 in onInit and then replaced straight away by calcFontScale.
    */
   private int scaleFactor = 0;
   /**
    * True while the constructor runs and cleared only after onInit completes.
    */
   private boolean busy = true;

   /**
    * The connection must be copied before the model switch, because the 3501 and 3601 cases set
    * dtrReady on it; the alias lists must be loaded before setEncoding so the code page lookup can
    * find a match.
    */
   public GenericPrinter(String charsetName, PrinterConnector connector) {
      this.loadCharsetAliases();
      this.setEncoding(charsetName);
      this.connection = connector.connection;
      this.modelCode = connector.modelCode;
      String model = connector.model;
      this.brand = connector.brand;
      this.initDefaults();
      this.statusSource = new EscPosCommands();
      // context and device point to one PrintContext built on statusSource, so applyPreset and
      // resetDefaults made through device also change context.
      this.context = this.device = new PrintContext(this.statusSource);
      CommandProvider commandSet = this.statusSource;
      PrintContext profile = this.device;
      this.baseTimeout = 8000L;
      this.fontSize = 12;
      // Model codes that match no case get the defaults: a width of 576, 938 paper dots, no page
      // mode, bitmap action 1 and statusMode 0.
      switch (this.modelCode) {
         case 1001:
         case 1002:
         case 1003:
         case 1004:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 576;
            this.codeTable = "";
            this.paperDots = 1662;
            this.wideMode = true;
            this.pageModeSupported = true;
            this.pageMode = false;
            this.bitmapAction = 2;
            this.maxBitmapBytes = 393216;
            this.bitmapVersion = 1;
            this.drawerSupported = true;
            this.statusMode = 1;
            break;
         case 2001:
         case 2002:
         case 2003:
         case 2004:
         case 2005:
         case 2006:
         case 2007:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 576;
            this.codeTable = "";
            this.paperDots = 1662;
            this.wideMode = true;
            this.pageModeSupported = true;
            this.pageMode = false;
            this.bitmapAction = 2;
            this.maxBitmapBytes = 393216;
            this.bitmapVersion = 1;
            this.drawerSupported = true;
            this.statusMode = 2;
            break;
         case 3001:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 384;
            this.codeTable = "";
            this.paperDots = 938;
            this.wideMode = false;
            this.pageModeSupported = false;
            this.pageMode = false;
            this.bitmapAction = 1;
            this.maxBitmapBytes = 262144;
            this.bitmapVersion = 0;
            this.drawerSupported = true;
            // 3001, 3011 and 3021 are the only models that clear buzzerSupported; every other
            // model keeps the field's initial true.
            this.buzzerSupported = false;
            this.statusMode = 0;
            break;
         case 3011:
         case 3021:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 384;
            this.codeTable = "";
            this.paperDots = 938;
            this.wideMode = true;
            this.pageModeSupported = false;
            this.pageMode = false;
            this.bitmapAction = 2;
            this.maxBitmapBytes = 393216;
            this.bitmapVersion = 0;
            this.drawerSupported = false;
            this.buzzerSupported = false;
            this.statusMode = 1;
            break;
         case 3501:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 576;
            this.codeTable = "";
            this.paperDots = 938;
            this.wideMode = false;
            this.pageModeSupported = false;
            this.pageMode = false;
            this.bitmapAction = 1;
            this.maxBitmapBytes = 262144;
            this.bitmapVersion = 0;
            this.drawerSupported = false;
            this.statusMode = 0;
            // 3501 and 3601 are the only models that set dtrReady, which disconnect and
            // printerCheck both read.
            this.connection.dtrReady = true;
            break;
         case 3601:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 576;
            this.codeTable = "";
            this.paperDots = 1662;
            this.wideMode = true;
            this.pageModeSupported = false;
            this.pageMode = false;
            this.bitmapAction = 1;
            this.maxBitmapBytes = 262144;
            this.bitmapVersion = 0;
            this.drawerSupported = false;
            this.statusMode = 1;
            this.connection.dtrReady = true;
            break;
         case 4001:
         case 4002:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            // 4001 gets a width of 576 dots and 4002 gets 832.
            if (this.modelCode == 4001) {
               this.recLineWidth = 576;
               this.codeTable = "";
            } else {
               this.recLineWidth = 832;
               this.codeTable = "";
            }

            this.paperDots = 1662;
            this.wideMode = false;
            this.pageModeSupported = false;
            this.pageMode = false;
            this.bitmapAction = 2;
            this.maxBitmapBytes = 393216;
            this.bitmapVersion = 0;
            this.drawerSupported = true;
            this.statusMode = 0;
            break;
         case 4003:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 832;
            this.codeTable = "";
            this.paperDots = 1662;
            this.wideMode = true;
            this.pageModeSupported = true;
            this.pageMode = false;
            this.bitmapAction = 2;
            this.maxBitmapBytes = 393216;
            this.bitmapVersion = 1;
            this.drawerSupported = true;
            this.statusMode = 2;
            break;
         case 5001:
         case 5002:
         case 5003:
         case 5004:
         case 6001:
         case 6101:
         case 6102:
         case 6103:
         case 6104:
         case 6105:
         case 6106:
            // 6001 gets a width of 432 and the rest of this group 576; this group is the only one
            // that starts with pageMode true, which watermarkPrint requires, and the only one with
            // statusMode 3.
            if (this.modelCode == 6001) {
               this.recLineWidth = 432;
               this.codeTable = "";
            } else {
               this.recLineWidth = 576;
               this.codeTable = "";
            }

            this.heightTable = "";
            this.widthTable = "";
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.paperDots = 1662;
            this.wideMode = true;
            this.pageModeSupported = true;
            this.pageMode = true;
            this.bitmapAction = 2;
            this.maxBitmapBytes = 393216;
            this.bitmapVersion = 1;
            this.drawerSupported = true;
            this.statusMode = 3;
            break;
         default:
            this.hriSpacing = 24;
            this.recLineSpacing = 34;
            this.alignTable = "";
            this.heightTable = "";
            this.widthTable = "";
            this.recLineWidth = 576;
            this.codeTable = "";
            this.paperDots = 938;
            this.wideMode = false;
            this.pageModeSupported = false;
            this.pageMode = false;
            this.bitmapAction = 1;
            this.maxBitmapBytes = 262144;
            this.bitmapVersion = 0;
            this.drawerSupported = true;
            this.statusMode = 0;
            break;
      }

      // Groups differ from the first switch: 6001 takes preset 250 with the 1001 group, 2003 to
      // 2005 take 300, 2006 and 2007 take 400, and unknown codes take 100.
      switch (this.modelCode) {
         case 1001:
         case 1002:
         case 1003:
         case 1004:
         case 2001:
         case 2002:
         case 6001:
            this.device.applyPreset(250);
            break;
         case 2003:
         case 2004:
         case 2005:
            this.device.applyPreset(300);
            break;
         case 2006:
         case 2007:
            this.device.applyPreset(400);
            break;
         case 4001:
         case 4002:
         case 4003:
            this.device.applyPreset(200);
            break;
         case 5001:
         case 5002:
         case 5003:
         case 5004:
            this.device.applyPreset(300);
            break;
         case 6101:
         case 6102:
         case 6103:
            this.device.applyPreset(300);
            break;
         case 6104:
         case 6105:
         case 6106:
            this.device.applyPreset(400);
            break;
         default:
            this.device.applyPreset(100);
      }

      // Must follow both switches, because onInit reads recLineWidth, recLineSpacing, hriSpacing
      // and fontSize.
      this.onInit();
      this.busy = false;
   }

   /**
    * For each of two name tests, only the first charset that passes adds its lower-cased aliases
    * to the matching list; the found flags stop later matches from adding more. The continue stops
    * a charset that passed the first test from also being tried against the second.
    */
   private void loadCharsetAliases() {
      boolean firstFound = false;
      boolean secondFound = false;

      for (Charset charset : (Collection<Charset>) charsets.values()) {
         if (!firstFound && charset.name().toLowerCase().equals("")) {
            for (String alias : charset.aliases()) {
               this.cp932Aliases.add(alias.toLowerCase());
            }

            firstFound = true;
            continue;
         }

         if (!secondFound && charset.name().toLowerCase().equals("")) {
            for (String alias : charset.aliases()) {
               this.cp65001Aliases.add(alias.toLowerCase());
            }

            secondFound = true;
         }
      }
   }

   // sends the request until the same valid status byte is read twice in a row
   private byte[] requestStatusByte(byte[] command) throws Exception {
      byte[] response = new byte[64];
      int count = 0;
      byte previous = 0;

      for (int attempt = 0; attempt < 5; ++attempt) {
         try {
            this.sendData(command);
         } catch (Exception e) {
            if (e instanceof PortOpenException) {
               throw new Exception("");
            }

            throw e;
         }

         long deadline = System.currentTimeMillis() + 2000L;

         do {
            try {
               count = this.connection.read(response, 64);
            } catch (JposException e) {
               throw new Exception("");
            }

            if (count > 0) {
               this.connection.consume(response, count);
               break;
            }
         } while (System.currentTimeMillis() < deadline);

         // several copies of one byte count as a single byte
         if (count > 1) {
            // For example, {18,18,18} runs index up to 3, which equals count, so it becomes one
            // byte; {18,22} stops at index 1 and stays at count 2.
            int index;
            for (index = 1; index < count && response[0] == response[index]; ++index) {
            }

            if (index == count) {
               count = 1;
            }
         }

         // A byte is valid when (b & 147) == 18: 22 & 147 = 18 passes, while 19 & 147 = 19 fails.
         // The first valid byte is only stored in previous, and count is reset so a run that ends
         // here still throws.
         if (count == 1) {
            if ((response[0] & 147) == 18 && response[0] == previous) {
               break;
            }

            previous = response[0];
            count = 0;
         } else {
            // Any read that isn't one byte clears previous, so the next single byte must arrive
            // twice again before it is accepted.
            previous = 0;
         }
      }

      if (count != 1) {
         throw new Exception("");
      }

      // Returns a fresh one-byte array, not the 64-byte buffer.
      return new byte[]{response[0]};
   }

   @Override
   public final void setPrintWidth(int width) throws PortOpenException {
      if (width > 0) {
         this.recLineWidth = width;
         this.pageModeArea[0] = this.recLineWidth;
      } else {
         throw new PortOpenException(106);
      }
   }

   @Override
   public final byte[] readData(int timeout) throws PortOpenException {
      byte[] chunk = new byte[1024];
      byte[] received = new byte[0];
      if (timeout < 0) {
         throw new PortOpenException(1101);
      } else {
         long deadline = System.currentTimeMillis() + timeout;
         int total = 0;

         do {
            try {
               int count = this.connection.readAvailable(chunk, 1024);
               if (count > 0) {
                  total += count;
                  byte[] merged = new byte[total];
                  System.arraycopy(received, 0, merged, 0, received.length);
                  System.arraycopy(chunk, 0, merged, received.length, count);
                  received = merged;
               }

               // a short read, or an empty read after data, ends the response
               if (count > 0 && count < 1024 || count == 0 && total > 0) {
                  return received;
               }
            } catch (JposException e) {
               if (e.getResultCode() == 1009) {
                  throw new PortOpenException(108);
               }

               if (e.getResultCode() != 1010) {
                  throw new PortOpenException(111);
               }
            }

            try {
               Thread.sleep(10L);
            } catch (Exception e) {
               ;
            }
         } while (System.currentTimeMillis() < deadline);

         return received;
      }
   }

   @Override
   public final void setReadTimeout(int timeout) {
      this.customTimeout = timeout;
   }

   @Override
   public final void watermarkPrint(int mode, int number, int start, int end, int rotation) throws PortOpenException {
      if (!this.pageMode) {
         throw new PortOpenException(106);
      } else if (mode >= 0 && mode <= 1) {
         if (number > 0 && number <= 20) {
            if (start >= 0) {
               if (end >= 0) {
                  if (rotation >= 0) {
                     byte[] command = RasterImage2.buildWatermark(mode, number, this.toDotsY(start),  this.toDotsY(end), rotation);
                     if (this.batchMode) {
                        this.pendingChunks.add(command);
                     } else {
                        this.sendImmediate(command);
                     }
                  } else {
                     throw new PortOpenException(106);
                  }
               } else {
                  throw new PortOpenException(106);
               }
            } else {
               throw new PortOpenException(106);
            }
         } else {
            throw new PortOpenException(106);
         }
      } else {
         throw new PortOpenException(106);
      }
   }

   @Override
   public final int disconnect() {
      if (this.connection.dtrReady && !this.wideMode) {
         this.printerCheck();
      }

      this.closePort();
      return 0;
   }

   @Override
   public final void initPrinter() {
      CommandBuffer builder = new CommandBuffer();
      // statusMask is set only after the bytes have been sent.
      builder.addChunk(this.statusSource.buildInitialize());
      if (this.statusMode > 0) {
         builder.addChunk(this.initSuffix);
      }

      this.sendData(builder.getBytes());
      this.connection.statusMask = this.statusMode;
   }

   @Override
   public final int openDrawer(int drawer, int pulse) {
      if (!this.drawerSupported) {
         return 1101;
      } else if (drawer != 1 && drawer != 2) {
         return 1101;
      } else if (pulse > 0 && 8 >= pulse) {
         byte[] command = new byte[]{};
         if (this.batchMode) {
            this.pendingChunks.add(command);
            this.queueCommand(8, pulse);
         } else {
            this.sendImmediate(command);
         }

         return 0;
      } else {
         return 1101;
      }
   }

   @Override
   public final int printData(byte[] data) {
      if (data == null) {
         return 1101;
      } else {
         if (this.printMode == 1) {
            this.commandBuffer.add(data);
         } else if (this.batchMode) {
            this.pendingChunks.add(data);

            // note ESC p and ESC RS sequences for the queued batch
            for (int index = 1; index < data.length; ++index) {
               byte previous = data[index - 1];
               byte current = data[index];
               if (previous == 27 && current == 112) {
                  // The sequence counts only when three bytes follow 'p' and the first is 0, 1, 48
                  // or 49; the count is the unsigned sum of the other two, so {27,112,0,25,250}
                  // records 9 with 25 + 250 = 275.
                  if (index + 3 < data.length && (data[index + 1] == 0 || data[index + 1] == 1 || data[index + 1] == 48 || data[index + 1] == 49)) {
                     queueCommand(9, (data[index + 2] & 255) + (data[index + 3] & 255));
                  }

                  // The index jumps past the sequence, and the loop's own increment then moves it
                  // one more.
                  index += 4;
               }

               // Records code 11 once for each ESC RS, but only on models that keep
               // buzzerSupported.
               if (this.buzzerSupported && index < data.length && data[index - 1] == 27 && data[index] == 30) {
                  this.queueCommand(11, 1);
                  ++index;
               }
            }
         } else {
            this.sendImmediate(data);
         }

         return 0;
      }
   }

   @Override
   public final int printNVBitmap(int number) {
      if (number > 0 && number <= 20) {
         CommandBuffer builder = new CommandBuffer();
         builder.addChunk(new byte[]{27, 74, 0});
         builder.addChunk(this.statusSource.buildNvBitmap(number, this.bitmapAction));
         if (this.batchMode) {
            this.pendingChunks.add(builder.getBytes());
            this.queueCommand(7, 1);
         } else {
            this.sendImmediate(builder.getBytes());
         }

         return 0;
      } else {
         return 1101;
      }
   }

   @Override
   public final int printPaddingText(String text, int style, int size, int width, int align) {
      if (text == null) {
         return 1101;
      } else if (width <= 0) {
         return 1101;
      } else if (align == 0 || align == 1) {
         String padded = "";
         int used = 0;
         int index;
         if (align == 0) {
            for (index = 0; index < text.length(); ++index) {
               String character = String.valueOf(text.charAt(index));

               int charWidth;
               try {
                  byte[] bytes = character.getBytes(this.encoding);
                  if (this.codePage == 65001) {
                     charWidth = TextUtil.utf8Width(bytes);
                  } else if (bytes.length > 1) {
                     charWidth = 2;
                  } else {
                     charWidth = 1;
                  }
               } catch (UnsupportedEncodingException e) {
                  charWidth = 1;
               }

               int next = used + charWidth;
               // The scan stops at the first character that doesn't fit, even if a later narrow
               // one would: with width 4 and 3 columns used, a double-width character gives 5 and
               // leaves 1 space of padding.
               if (width < next) {
                  break;
               }

               used = next;
               padded = padded + character;
            }

            int padding = width - used;

            for (int count = 0; count < padding; ++count) {
               padded = padded + " ";
            }
         } else {
            for (index = text.length() - 1; index >= 0; --index) {
               String character = String.valueOf(text.charAt(index));

               int charWidth;
               try {
                  byte[] bytes = character.getBytes(this.encoding);
                  if (this.codePage == 65001) {
                     charWidth = TextUtil.utf8Width(bytes);
                  } else if (bytes.length > 1) {
                     charWidth = 2;
                  } else {
                     charWidth = 1;
                  }
               } catch (UnsupportedEncodingException e) {
                  charWidth = 1;
               }

               int next = used + charWidth;
               // The same stop rule applies from the right: with text "abcdef", width 4 and align
               // 1, the result keeps "cdef".
               if (width < next) {
                  break;
               }

               used = next;
               padded = character + padded;
            }

            int padding = width - used;

            for (int count = 0; count < padding; ++count) {
               padded = " " + padded;
            }
         }

         return this.printText(padded, 0, style, size);
      } else {
         return 1101;
      }
   }

   @Override
   public final int printText(String text, int alignment, int style, int size) {
      if (text == null) {
         return 1101;
      } else if (alignment != 0 && 1 != alignment && 2 != alignment) {
         return 1101;
      } else if (style != 0 && 1 != (style & 1) && 2 != (style & 2) && 8 != (style & 8) && 16 != (style & 16) && 128 != (style & 128)) {
         return 1101;
      } else if (255 < size) {
         return 1101;
      } else if (112 < (size & 240)) {
         return 1101;
      } else if (7 < (size & 15)) {
         return 1101;
      } else {
         String command = new String("");
         if (1 == alignment) {
            command = command + '\u001b' + "";
         } else if (2 == alignment) {
            command = command + '\u001b' + "";
         }

         // Style bits 1 and 2 exclude each other here: when both are set, only bit 1's sequence is
         // added, and when neither is set a third sequence is used.
         if (1 == (style & 1)) {
            command = command + '\u001b' + "";
         } else if (2 == (style & 2)) {
            command = command + '\u001b' + "";
         } else {
            command = command + '\u001b' + "";
         }

         if (8 == (style & 8)) {
            command = command + '\u001b' + "";
         }

         if (16 == (style & 16)) {
            command = command + '\u001b' + "";
         }

         if (128 == (style & 128)) {
            command = command + '\u001b' + "";
         }

         // Each nibble plus one gives a scale: size 33 gives (32 / 16) + 1 = 3 wide and 1 + 1 = 2
         // high. A scale of 1 adds nothing.
         int widthScale = (size & 240) / 16 + 1;
         int heightScale = (size & 15) + 1;
         if (widthScale > 1) {
            command = command + '\u001b' + String.format("", widthScale);
         }

         if (heightScale > 1) {
            command = command + '\u001b' + String.format("", heightScale);
         }

         command = command + text;

         try {
            this.sendData(command);
            return 0;
         } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
         }
      }
   }

   @Override
   public final int printerCheck() {
      try {
         byte[] status = new byte[]{16, 4, 1};
         status = this.requestStatusByte(status);
         int base;
         if ((status[0] & 4) != 0) {
            base = 2;
         } else {
            base = 0;
         }

         if ((status[0] & 8) != 0) {
            status = this.requestStatusByte(new byte[]{});

            int bits;
            // Example: a first reply of 30 gives base 2 and takes this branch, and a follow-up of
            // 54 sets 16 and 32, so statusBits becomes 2 + 48 = 50. 128 stands in only when
            // neither bit is set.
            if ((status[0] & 4) != 0) {
               bits = 16;
            } else {
               bits = 0;
            }

            if ((status[0] & 32) != 0) {
               bits = bits | 32;
            }

            int extra;
            if (bits == 0) {
               extra = 128;
            } else {
               extra = bits;
            }

            this.statusBits = base + extra;
         } else {
            status = this.requestStatusByte(new byte[]{});
            int bits;
            // Either bit 4 or bit 8 of the reply gives 4; bit 64 adds 1 only on models with
            // dtrReady, so a reply of 82 there yields base + 1.
            if ((status[0] & 12) != 0) {
               bits = 4;
            } else {
               bits = 0;
            }

            if (this.connection.dtrReady && (status[0] & 64) != 0) {
               bits = bits | 1;
            }

            this.statusBits = base + bits;
         }
      } catch (Exception e) {
         return 1104;
      }

      return 0;
   }

   @Override
   public final int setEncoding(String name) {
      if ("".equals(name)) {
         this.encodingName = this.encoding = System.getProperty("");
         this.codePage = 0;
         return 0;
      } else {
         this.encoding = this.encodingName = name;
         if (this.cp932Aliases.contains(this.encoding.toLowerCase())) {
            this.codePage = 932;
            return 0;
         } else if (this.cp65001Aliases.contains(this.encoding.toLowerCase())) {
            this.codePage = 65001;
            return 0;
         } else {
            this.codePage = 0;
            return 0;
         }
      }
   }

   @Override
   public final int status() {
      return this.statusBits & 176;
   }

   @Override
   public final int status(int mask) {
      return mask & this.statusBits;
   }

   @Override
   public final int unitFeed(int units) {
      if (units < 0) {
         return 1101;
      } else {
         String command = "" + String.format("", units);

         try {
            this.sendData(command);
            return 0;
         } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
         }
      }
   }

   @Override
   public final int writeData(byte[] data) throws PortOpenException {
      if (data == null) {
         throw new PortOpenException(1101);
      } else {
         try {
            this.sendCommand(data);
         } catch (Exception e) {
            if (!(e instanceof JposException)) {
               throw e;
            }

            JposException error = (JposException) e;
            if (error.getResultCode() == 1009) {
               throw new PortOpenException(108);
            }

            if (error.getResultCode() == 1010) {
               throw new PortOpenException(112);
            }

            throw new PortOpenException(111);
         }

         return 0;
      }
   }

   @Override
   protected final void onInit() {
      this.barcodeSupported = true;
      this.imageSupported = false;
      this.cutFlags = 2;
      this.cutSupported = true;
      this.rasterSupported = false;
      this.scaleFactor = 3;
      this.layoutMode = 1;
      PrintContext profile = this.device;
      this.device.resetDefaults();
      PrintContext profile1 = this.device;
      PrintContext profile2 = this.device;
      PrintContext profile3 = this.device;
      PrintContext profile4 = this.device;
      int lineWidth = this.recLineWidth;
      int lineSpacing = this.recLineSpacing;
      int widthScale = this.fontWidthScale;
      profile2 = this.device;
      profile2 = this.device;
      profile2 = this.device;
      profile2 = this.device;
      this.scaleFactor = this.calcFontScale(this.recLineSpacing);
      this.fontWidthScale = this.charactersPerLine(this.fontSize);
      this.applyLayout(this.recLineWidth, this.hriSpacing, this.hriSpacing, this.recLineSpacing);
   }

   // passes a checked exception on without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
