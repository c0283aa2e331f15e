/*
 * Drives one printer model family over the connection taken from a PrinterConnector, filling in
 * the hooks of the Printer base class. The constructor builds lower-case alias lists for Shift_JIS
 * and UTF-8 and picks an encoding. It then copies the connection and model code, sets layout
 * numbers per model and finally calls onInit. Text methods build strings of ESC plus '|' commands
 * and pass them to sendString. Raw byte methods either append to commandBuffer, queue into
 * pendingChunks in batch mode, or send at once. Status is polled until the printer repeats the
 * same single byte, and that byte is cached in statusCode for status().
 */
package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.escpos.CommandProvider;
import com.norvazo.csjposlib.escpos.EscPosCommands2;
import com.norvazo.csjposlib.escpos.PrintContext;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.SortedMap;

final class CitizenPrinter extends Printer {

	// 文字コードチェック用
	private static SortedMap charset_map = Charset.availableCharsets();
	/**
	 * Holds the last name given to setEncoding, or the file.encoding property when that name was
	 * empty.
	 */
	private String cs_="";
	/**
	 * Holds the lower-case aliases of Shift_JIS, filled by the constructor; setEncoding matches
	 * against it to choose code page 932.
	 */
	private ArrayList shift_jis;
	/**
	 * Holds the lower-case name and aliases of UTF-8; a match in setEncoding gives code page
	 * 65001.
	 */
	private ArrayList utf8;

	/**
	 * Holds the last status byte stored by printerCheck, in the range 0..255; both status methods
	 * mask it.
	 */
	private int statusCode = 0;
	
	/**
	 * When true, batch-mode printData raises event 11 on ESC followed by byte 30; the constructor
	 * sets it to false.
	 */
	private boolean checkEscape = true;

	// The same objects as statusSource and context, under the names this class uses.
	private CommandProvider commandProvider;
	private PrintContext printContext;

	// Set from the model.
	private boolean isWide = false;
	private boolean enableGraphics = false;
	private int styleIndex = 0;
	/**
	 * Becomes true only after the constructor has run onInit.
	 */
	private boolean ready = false;
	
	@Override
	public final void setPrintWidth(int printWidth)
			throws PortOpenException {
		// Zero and negative widths throw before any state changes, so recLineWidth and
		// pageModeArea stay in step.
		if (printWidth <= 0)
			throw new PortOpenException(106);
		recLineWidth = printWidth;
		pageModeArea[0] = recLineWidth;
	}
	
	@Override
	public final byte[] readData(int timeoutMillis) throws PortOpenException {

        // Reads in chunks of up to 1024 bytes and grows result by copying each chunk onto its end.
        byte buffer[] = new byte[1024];

        byte result[] = new byte[0];
        int iTotSize = 0;

        if (timeoutMillis < 0)
        	throw new PortOpenException(1101);
        // A timeout of 0 puts the deadline at now, but the do-while body still runs once.
        long deadLine = System.currentTimeMillis() + timeoutMillis;
        do
        {
        	try
            {
        		int iCount = connection.read(buffer, 1024);
                if (iCount > 0)
                {
                    iTotSize += iCount;
                    byte merged[] = new byte[iTotSize];
                    System.arraycopy(result, 0, merged, 0, result.length);
                    System.arraycopy(buffer, 0, merged, result.length, iCount);
                    result = merged;
                }

                // A short read means the reply is complete, and so does an empty read after some
                // data has arrived; a full 1024-byte read keeps looping. For example, reads of
                // 1024 then 300 bytes return 1324 bytes.
                if ((iCount > 0 && iCount < 1024) || (iCount == 0 && iTotSize > 0))
                {
                    return result;
                }
            }
            catch (JposException e)
            {
                // Code 1009 becomes 108, code 1010 is ignored so polling goes on, and any other
                // code becomes 111.
                if (e.getResultCode() == 1009)
                	throw new PortOpenException(108);
                else if (e.getResultCode() != 1010)
                    throw new PortOpenException(111);
            }

            try
            {
                // Pauses briefly between polls; an interrupt is swallowed and polling resumes.
                Thread.sleep(5);
            }
            catch (Exception e)
            {
            }
        } while (System.currentTimeMillis() < deadLine);

        // When the deadline passes, returns whatever was collected, possibly an empty array.
        return result;
	}
	
	@Override
	public final void setReadTimeout(int iTimeout) {
		customTimeout = iTimeout;
	}
	
	@Override
	public final void watermarkPrint(int align, int height, int dotWidth, int hri, int barcodeType)
			throws PortOpenException {
		// Every call throws with code 106, whatever the arguments.
		throw new PortOpenException(106);
	}
	
	@Override
	public final int disconnect() {
		close();
		return 0;
	}
	
	@Override
	public final void initPrinter() {
        CommandBuffer buffer = new CommandBuffer();
        buffer.addChunk(commandProvider.buildSymbolW());
        byte payload[] = buffer.getBytes();
        sendBytes(payload);
        // The connection state is reset only after the init bytes have been handed to sendBytes.
        connection.state = 0;
	}
	
	@Override
	public final int openDrawer(int pinNo,int timeToSleep){
		// Returns 1101 without sending anything.
		return 1101;
	}
	
	@Override
	public final int printData(byte printData[]) {
		int result = 0;
        if (printData==null) {
            return 1101;
        }
        // printMode 1 takes precedence over batchMode; in that mode the data is only appended to
        // commandBuffer.
        if (printMode ==1) {
        	commandBuffer.add(printData);
        } else if (batchMode==true) {
            pendingChunks.add(printData);
            // The loop starts at 1 so that printData[i-1] is in range on the first pass.
            for (int i=1; i<printData.length; i++) {
                // ESC 'p' with at least three following bytes and a selector of 0, 1, 0x30 or 0x31
                // raises event 9 with the sum of the next two bytes as unsigned values; for
                // example, ESC p 0 25 250 gives 275.
                if ((printData[i-1]==27) && (printData[i]=='p')) {
                    if ((i+3)<printData.length) {
                        if (printData[i+1]==0x00 || printData[i+1]==0x01 || printData[i+1]==0x30 || printData[i+1]==0x31) {
                        	notifyEvent(9, ((int)printData[i+2] & 0xff) + ((int)printData[i+3] & 0xff));
                        }
                    }
                    // Moves past the matched sequence, and the loop's own i++ adds one more.
                    i+=4;
                }
                if ((checkEscape) && (printData[i-1]==27) && (printData[i]==30)) {
                	notifyEvent(11, 1);
                    i+=1;
                }
            }
        } else {
        	// Outside both modes the bytes go straight out through sendRaw.
        	sendRaw(printData);
        }
		return result;
	}
	
	@Override
	public final int printNVBitmap(int bitmapIndex) {
		int result = 1101;
        // Only indexes 1 through 20 are accepted; any other index returns 1101 and nothing is
        // sent.
        if (bitmapIndex>0 && bitmapIndex<=20) {
        	result = 0;
            CommandBuffer buffer = new CommandBuffer();
            // An ESC 'J' 0 sequence goes ahead of the bitmap command, which is built from the
            // index and bitmapAction.
            byte seq3[] = {
                27,
                'J',
                0
            };
            buffer.addChunk(seq3);
            buffer.addChunk(commandProvider.buildSymbolG(bitmapIndex, bitmapAction));
            // In batch mode the chunk is queued and event 7 is raised; otherwise it is sent at
            // once.
            if (batchMode==true) {
                pendingChunks.add(buffer.getBytes());
                notifyEvent(7, 1);
            } else {
                this.sendRaw(buffer.getBytes());
            }
        }
		return result;
	}
	
	@Override
	public final int printPaddingText(String printData,int attribute,int textSize,int width,int slip) {
		int result = 0;
        if (printData == null) {
            return 1101;
        }
        int printDataLen = 0;
        if (width<=0) {
            return 1101;
        }
        if (slip!= 0 && slip!= 1) {
            return 1101;
        }
        String printData2 = "";
        // With slip 0 the leftmost characters are kept and spaces are added on the right; slip 1
        // keeps the rightmost characters and pads on the left.
        if (slip== 0) {
            for (int i=0; i<printData.length(); i++) {
                String data2 = String.valueOf(printData.charAt(i));
                int charLen;
				try {
                    byte[] byteCode = data2.getBytes(encoding);
                    // Under UTF-8 the column width comes from TextUtil.utf8Width; under other
                    // encodings a character that encodes to more than one byte counts as two
                    // columns.
                    if (codePage==65001) {
                        charLen = TextUtil.utf8Width(byteCode);
                    } else {
	                   	if (byteCode.length>1) {
	                   		charLen = 2;
	                   	} else charLen = 1;
                    }
                } catch (UnsupportedEncodingException uee) {
                	// An encoding name the JVM does not know counts each character as one column.
                	charLen = 1;
                }
                // Stops at the first character that would overflow, so a wide character is never
                // split. For example, width 3 with 'a', a two-column character and then 'b' gives
                // 1+2=3, so 'b' is dropped and no padding is added.
                if (width>=printDataLen + charLen) {
                	printDataLen += charLen;
                	printData2 += data2;
                } else break;
            }
            for (int i=0; i<width-printDataLen; i++) {
            	printData2+=" ";
            }
        } else {
            // Walks backwards and prepends each character, so the kept text is the tail of
            // printData.
            for (int i=printData.length()-1; i>=0; i--) {
                String data2 = String.valueOf(printData.charAt(i));
                int charLen;
				try {
                    byte[] byteCode = data2.getBytes(encoding);
                    if (codePage==65001) {
                        charLen = TextUtil.utf8Width(byteCode);
                    } else {
	                   	if (byteCode.length>1) {
	                   		charLen = 2;
	                   	} else charLen = 1;
                    }
                } catch (UnsupportedEncodingException uee) {
                	charLen = 1;
                }
                if (width>=printDataLen + charLen) {
                	printDataLen += charLen;
                	printData2 = data2 + printData2;
                } else break;
            }
            for (int i=0; i<width-printDataLen; i++) {
            	printData2= " " + printData2;
            }
        }
		// The padded string is printed with alignment 0, so the padding alone places the text.
		result = printText(printData2,0,attribute,textSize);
		return result;
	}
	
	@Override
	public final int printText(String printData, int alignment, int attribute, int textSize) {
		String alignCommand,mainCommand,widthScaleCommand,heightScaleCommand, allCommand;
		alignCommand = new String("");
		mainCommand = new String("");
		widthScaleCommand = new String("");
		heightScaleCommand = new String("");

		if (printData == null) {
			return 1101;
		}
		if (alignment == 0 || 1 == alignment || 2 == alignment) {
		} else {
			return 1101;
		}
		// Rejects only a nonzero attribute with none of bits 1, 2, 8, 16 or 128 set; other bits
		// pass when one of these is present.
		if (attribute != 0 && 1 != (attribute & 1) && 2 != (attribute & 2) && 8 != (attribute & 8)
				&& 16 != (attribute & 16) && 128 != (attribute & 128)) {
			return 1101;
		}
		if (255 < textSize) {
			return 1101;
		}
		// upper nibble: width scale - 1, lower nibble: height scale - 1
		if (112 < (textSize & 0xf0)) {
			return 1101;
		}
		// An upper nibble above 0x70 or a lower nibble above 7 is rejected, which keeps both
		// scales within 1..8.
		if (7 < (textSize & 0xf)) {
			return 1101;
		}
		String ESC = new String("");
		ESC += (char) (27);
		// Alignment 0 adds no alignment command.
		if (1 == alignment) {
			alignCommand = alignCommand + ESC + "|cA";
		} else if (2 == alignment) {
			alignCommand = alignCommand + ESC + "|rA";
		}
		// Bit 1 wins over bit 2, and with neither set font 1 is selected.
		if (1 == (attribute & 1)) {
			mainCommand = mainCommand + ESC + "|2fT";
		} else if (2 == (attribute & 2)) {
			mainCommand = mainCommand + ESC + "|3fT";
		} else {
			mainCommand = mainCommand + ESC + "|1fT";
		}

		if (8 == (attribute & 8)) {
			mainCommand = mainCommand + ESC + "|bC";
		}
		if (16 == (attribute & 16)) {
			mainCommand = mainCommand + ESC + "|rvC";
		}
		if (128 == (attribute & 128)) {
			mainCommand = mainCommand + ESC + "|uC";
		}
		// For example, textSize 0x21 gives width scale 3 and height scale 2, which adds |3hC and
		// |2vC; a scale of 1 adds nothing.
		int scaleWidth = (textSize & 0xf0) / 0x10 + 1;
		int scaleHeight = (textSize & 0xf) + 1;
		if (1 < scaleWidth) {
			widthScaleCommand = widthScaleCommand + ESC
					+ String.format("|%dhC", scaleWidth);
		}
		if (1 < scaleHeight) {
			heightScaleCommand = heightScaleCommand + ESC
					+ String.format("|%dvC", scaleHeight);
		}
		// Alignment, font and styles, width and height are joined in that fixed order ahead of the
		// text and sent as one string.
		allCommand = alignCommand + mainCommand + widthScaleCommand
				+ heightScaleCommand + printData;

		try {
			sendString(allCommand);
		} catch (PortOpenException e) {
			throw e;
		}
		return 0;
	}
	
	private int queryPrinterStatus () throws Exception {
		// The whole 11-byte buffer is sent, so the three command bytes are followed by eight zero
		// bytes.
		byte[] alloc = new byte[11];
		alloc[0] = 16;
		alloc[1] = 4;
		alloc[2] = 5;
	    byte[] aval;
		try {
			sendBytes(alloc);
		}catch (PortOpenException ex) {
			throw new Exception("Send Error");
		}		
		// readStatusByte sends its own three-byte request before each read.
		aval = readStatusByte( );
		int status = aval[0];
		// Converts the signed byte to the range 0..255.
		if (status<0) status += 256;
		// If bit 0x10 or bit 0x20 is set, bit 0x80 is cleared; for example, 0xB0 becomes 0x30.
		if ((status & 0x30)!=0) {
			status = status & (~0x80);
		}
		return status;
	}

	// Polls the status until the same single byte has been received repeatedly
	private byte [] readStatusByte( ) throws Exception {
		
	    byte[] alloc = {16,4,5};
	    byte[] buff = new byte[64];
	    byte last = 0;
		int lastCount = 0;
		int count = 0;
		// Runs at most eight rounds, each sending the request and waiting up to 2000 ms for any
		// reply.
		for (int i = 0; i < 8; i++) {
			try {
				sendBytes(alloc);
			}catch (PortOpenException ex) {
				throw new Exception("Send Error");
			}
			long deadLine = System.currentTimeMillis() + 2000;
			do {
				try {
					count = connection.readStatus(buff,buff.length);
				} catch (JposException ex) {
					throw new Exception("Receive Error");
				}
				if (count>0) {
					// Each reply is also passed to connection.onReceived before it is examined.
					connection.onReceived(buff,count);
					break;
				}
			} while (System.currentTimeMillis()<deadLine);
			
			// a reply consisting of one repeated byte counts as a single byte
			if (count>1) {
				int n;
				for (n = 1; n < count; n++) {
					if (buff[0]!=buff[n]) {
						break;
					}
				}
				if (n==count) {
					count = 1;
				}
			}
			
			// A single byte equal to the previous round's byte increments lastCount, and the
			// second such match ends the loop; for example, X, X, X stops on the third round. A
			// changed byte clears count, so the method fails if the final round brings a new
			// value.
			if (count==1) {
				if (buff[0]==last) {
					lastCount++;
					if (lastCount>1)  {
						break;
					}
				}else {
					count = 0;
					lastCount = 0;
				}
				last = buff[0];
			}else {
				last = 0;
				lastCount = 0;
			}
		}
		
		// Succeeds only when the last round left a single byte; otherwise it throws Timeout.
		if (count == 1) {
			return new byte[] { buff[0] };
		}else throw new Exception("Timeout");
	}
	
	@Override
	public final int printerCheck() {
		// Any failure in the query leaves statusCode unchanged and returns 1104.
		int result = 1104;
		try {
			statusCode = queryPrinterStatus();
			result =  0;
		} catch (Exception e) {
		}
		return result;
	}
	
	@Override
	public final int setEncoding(String enc) {
		int result = 0;
		// An empty name falls back to the JVM's file.encoding property, with code page 0.
		if ("".equals(enc)) {
			cs_ = System.getProperty("file.encoding");
			encoding = cs_;
			codePage = 0;
		}else {
			cs_ = enc;
			this.encoding = enc;
			// 932,65001(UTF-8)
			if (shift_jis.contains(encoding.toLowerCase())) {
				codePage = 932;
				return 0;
			}
			if (utf8.contains(encoding.toLowerCase())) {
				codePage = 65001;
				return 0;
			}
			codePage = 0;
		}
		return result;
	}
	
	@Override
	public final int status() {
		// Keeps only bits 0x80, 0x20 and 0x10 of the cached byte.
		return (statusCode & 0xB0);
	}
	
	@Override
	public final int status(int flag) {
		return statusCode & flag;
	}
	
	@Override
	public final int unitFeed(int feedUnit) {
		int result = 1101;
		String sdata;
		if (feedUnit<0) return result;
		// A feedUnit of 0 is accepted and sent as |0uF.
		sdata = String.format("\u001b|%duF", feedUnit);
		try {
			sendString(sdata);
		} catch (PortOpenException ex) {
			throw ex;
		}
		result = 0;
		return result;
	}
	
	@Override
	public final int writeData(byte[] value) throws PortOpenException {
		if (value == null) {
			throw new PortOpenException(1101);
		}
		try {
            writeBytes(value);
        } catch (JposException ex) {
        	// Code 1009 becomes 108, 1010 becomes 112 and any other code becomes 111.
        	switch (ex.getResultCode()) {
        	case 1009:
        		 throw new PortOpenException(108);
        	case 1010:
                 throw new PortOpenException(112);
        	default:
                 throw new PortOpenException(111);
        	}
        }
		return 0;
	}
	
	public CitizenPrinter(String charsetName, PrinterConnector connector)
	{
		// 文字コード達
	    shift_jis = new ArrayList();
	    utf8 = new ArrayList();
	    Charset c;
	    boolean shift_chk = false;
	    boolean utf8_chk = false;
	    for (Object cs:charset_map.values()) {
			c = (Charset)cs;
	    	if (!shift_chk && c.name().toLowerCase().equals("shift_jis")) {
	    		for (String alias:c.aliases()) {
	    			shift_jis.add(alias.toLowerCase());
	    		}
	    		shift_chk=true;
	    		continue;
	    	}
		    if (!utf8_chk && c.name().toLowerCase().equals("utf-8")) {
		    	utf8.add(c.name().toLowerCase());
		    	for (String alias:c.aliases()) {
		    		utf8.add(alias.toLowerCase());
		    	}
		    	utf8_chk=true;
		    }
	    }
	    // Must run after the alias lists are filled, because setEncoding reads them.
	    setEncoding(charsetName);
	    connection = connector.connection;
		modelCode = connector.modelCode;
		brand = connector.brand;
		initDefaults();
		// One command provider serves as statusSource and also backs the PrintContext.
		statusSource = commandProvider = new EscPosCommands2();
		context = printContext = new PrintContext(commandProvider);
		baseTimeout = 8000L;
		fontSize = 12;
		hriSpacing = 24;
		recLineSpacing = 34;
		alignTable = "12,9,8";
		heightTable = "24,24,16";
		widthTable = "34,34,18";
		paperDots = 938;
		pageModeSupported = false;
		enableGraphics = false;
		bitmapAction = 1;
		maxBitmapBytes = 256*1024;
		bitmapVersion = 0;
		checkEscape = false;
		
		// Unknown model codes get the 576-dot settings of 12002, but not wide.
		switch (modelCode) {
		case 11001:
			recLineWidth = 384;
			codeTable = "32,42,48";
			isWide = false;
			break;
		case 11003:
			recLineWidth = 832;
			codeTable = "69,92,104";
			isWide = true;
			break;
		case 12001:
			recLineWidth = 384;
			codeTable = "32,42,48";
			isWide = true;
			break;
		case 12002:
			recLineWidth = 576;
			codeTable = "48,64,72";
			isWide = true;
			break;
		default:
			recLineWidth = 576;
			isWide = false;
			codeTable = "48,64,72";
			break;
		}
		
		// onInit needs printContext and recLineWidth, which are already set by this
		// point.
		printContext.applyPreset(100);
		onInit();
		ready = true;
	}
	
	@Override
	protected final void onInit() {
		barcodeSupported = true;
		imageSupported = false;
        cutFlags = 2;
        cutSupported = true;
		rasterSupported = false;
        // This value is replaced a few lines below by computeFontSize.
        styleIndex = 3;
        layoutMode = 1;
        PrintContext printContext = this.printContext;
        printContext.resetDefaults();
    	// Uses recLineSpacing and fontSize as set by the constructor, so onInit has to run after
    	// them.
    	styleIndex = computeFontSize(recLineSpacing);
        fontWidthScale = computeLineSpacing(fontSize);
        // hriSpacing is passed as both of the middle arguments.
        applyLayout(recLineWidth, hriSpacing, hriSpacing, recLineSpacing);
	}
	
}
