/*
 * Drives a customer display through an inherited connection by turning each request into a short
 * byte command and sending it with sendData. Each public method checks its arguments, returning
 * 1101 when they are rejected, 1104 when sending fails, and 0 otherwise. A PortOpenException
 * raised while sending is passed on to the caller unchecked instead of becoming a code. Text is
 * encoded with the charset name held in defaultTag, which setEncoding sets. waitForReady clears
 * pending input, sends a request and polls for a reply, and displayCheck and disconnect use it to
 * probe the device.
 */
package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.escpos.PrinterBase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

final class CustomerDisplay
  extends PrinterBase
{
  /**
   * Charset name last given to setEncoding, or the platform default when an empty name was given.
   */
  private String encodingName = "";
  /**
   * Lower-cased aliases of the Shift_JIS charset, filled by loadCharsetAliases.
   */
  private ArrayList shiftJisAliases = new ArrayList();
  private ArrayList utf8Aliases = new ArrayList();
  /**
   * Sorted map from canonical charset name to Charset, read once per class load and shared by
   * every instance.
   */
  private static SortedMap charsets;
  
  static
  {
    charsets = Charset.availableCharsets();
  }
  
  public CustomerDisplay(String paramString, PrinterConnector paramPrinterConnector)
  {
    // The alias lists must be filled before setEncoding runs, because setEncoding looks the chosen
    // name up in them.
    loadCharsetAliases();
    setEncoding(paramString);
    // Shares the connector's open connection rather than opening a new one, so the connector must
    // already be connected.
    this.connection = paramPrinterConnector.connection;
  }
  
  private void loadCharsetAliases()
  {
    // i and j are flags that make only the first Shift_JIS and first UTF-8 entries count; both
    // names and aliases are lower-cased so later lookups ignore case.
    int i = 0;
    int j = 0;
    Iterator localIterator = charsets.values().iterator();
    while (localIterator.hasNext())
    {
      Charset localCharset = (Charset)localIterator.next();
      if ((i == 0) && (localCharset.name().toLowerCase().equals("shift_jis")))
      {
        for (String str1 : localCharset.aliases()) {
          this.shiftJisAliases.add(str1.toLowerCase());
        }
        i = 1;
      }
      else if ((j == 0) && (localCharset.name().toLowerCase().equals("utf-8")))
      {
        for (String str2 : localCharset.aliases()) {
          this.utf8Aliases.add(str2.toLowerCase());
        }
        j = 1;
      }
    }
  }
  
  // Drains pending input, sends the request and waits up to the given time for an answer.
  private void waitForReady(long l)
    throws PortOpenException
  {
    byte[] arrayOfByte1 = new byte[0];byte[] arrayOfByte2 = new byte[256];
    int j = 256;
    try
    {
      // Each readPending call returns how many bytes it drained, so the loop ends once a call
      // reports nothing left; j starts at 256 so the first pass always runs.
      while (j > 0) {
        j = this.connection.readPending(arrayOfByte2, j);
      }
      super.sendData(arrayOfByte1);
    }
    catch (Exception localException1)
    {
      throw new PortOpenException(106, 60002);
    }
    sleep(60L);
    arrayOfByte2 = new byte[256];
    // Deadline in wall-clock time; with l of 2000 and a 60 ms pause per poll, roughly 33 reads
    // happen before giving up.
    long l1 = System.currentTimeMillis() + l;
    int i = 0;
    while (System.currentTimeMillis() < l1)
    {
      j = 0;
      try
      {
        // A failed read is ignored and counts as zero bytes, so polling simply continues until the
        // deadline.
        j = this.connection.read(arrayOfByte2, 256);
      }
      catch (Exception localException2) {}
      if (j > 0)
      {
        if (this.connection.framed)
        {
          // the answer counts only if it contains the bytes 0x7F 'D' 'T'
          for (int k = 0; k <= j - 3; k++) {
            if ((arrayOfByte2[k] == Byte.MAX_VALUE) && (arrayOfByte2[(k + 1)] == 68) && (arrayOfByte2[(k + 2)] == 84))
            {
              i = 1;
              break;
            }
          }
        }
        else {
          // On an unframed connection any non-empty reply is taken as the answer.
          i = 1;
        }
        if (i != 0) {
          break;
        }
      }
      sleep(60L);
    }
    if (i == 0) {
      throw new PortOpenException(106, 60002);
    }
  }
  
  public final byte[] readDisplayResponse(int paramInt)
    throws PortOpenException
  {
    // Delegates to the inherited reader; paramInt is passed through unchanged.
    return super.readResponse(paramInt);
  }
  
  public final int blinkDisplay(int paramInt)
  {
    int i = 0;
    if (paramInt < 0) {
      return 1101;
    }
    // Converts milliseconds to 50 ms units, rounding up: 1000 gives (1000+49)/50 = 20, and 20000
    // gives 400, which is capped to 254.
    paramInt = (paramInt + 49) / 50;
    if (paramInt > 255) {
      paramInt = 254;
    }
    try
    {
      super.sendData(new byte[] { 31, 69, (byte)paramInt });
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        // rethrowUnchecked itself throws; the throw keyword here only tells the compiler the
        // branch ends.
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int clearDisplay(int paramInt)
  {
    int i = 0;
    // Only modes 0 and 1 are accepted; any other value returns 1101 without sending.
    switch (paramInt)
    {
    case 0: 
      try
      {
        super.sendData(new byte[0]);
      }
      catch (Exception localException1)
      {
        if (localException1 instanceof PortOpenException) {
          throw rethrowUnchecked(localException1);
        }
        return 1104;
      }
      return i;
    case 1: 
      try
      {
        super.sendData(new byte[0]);
      }
      catch (Exception localException2)
      {
        if (localException2 instanceof PortOpenException) {
          throw rethrowUnchecked(localException2);
        }
        return 1104;
      }
      return i;
    }
    return 1101;
  }
  
  public final int disconnect()
  {
    try
    {
      // Failure to get an answer within 500 ms is ignored; the connection is closed regardless and
      // 0 is returned.
      waitForReady(500L);
    }
    catch (Exception localException) {}
    super.closeConnection();
    return 0;
  }
  
  public final int displayCheck()
  {
    int i = 1104;
    try
    {
      // Success means some answer arrived within 2000 ms; any exception leaves the result at 1104.
      waitForReady(2000L);
      i = 0;
    }
    catch (Exception localException) {}
    return i;
  }
  
  public final int displayData(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null) {
      return 1101;
    }
    // Sends the caller's bytes as given, with no catch, so any exception from sendData reaches the
    // caller.
    super.sendData(paramArrayOfByte);
    return 0;
  }
  
  public final int displayText(String paramString, boolean paramBoolean)
  {
    if (paramString == null) {
      return 1101;
    }
    int i = 0;
    try
    {
      CommandBuffer localCommandBuffer = new CommandBuffer();
      byte[] arrayOfByte = new byte[3];
      arrayOfByte[0] = 31;
      arrayOfByte[1] = 114;
      if (paramBoolean) {
        // When the flag is false the third byte stays at its default of 0, so the command is 31
        // 114 0 or 31 114 1.
        arrayOfByte[2] = 1;
      }
      localCommandBuffer.addChunk(arrayOfByte);
      // An unknown charset name makes getBytes throw, which the catch below turns into 1104.
      localCommandBuffer.addChunk(paramString.getBytes(this.defaultTag));
      super.sendData(localCommandBuffer.getBytes());
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int initializeDisplay()
  {
    int i = 0;
    try
    {
      super.sendData(new byte[0]);
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int moveCursor(int paramInt1, int paramInt2)
  {
    // Steps are bounded to -128..127 on each axis; (0, 0) returns 0 without sending anything.
    if ((paramInt1 < -128) || (paramInt1 > 127) || (paramInt2 < -128) || (paramInt2 > 127)) {
      return 1101;
    }
    int i = 0;
    if ((paramInt1 == 0) && (paramInt2 == 0)) {
      return 0;
    }
    try
    {
      CommandBuffer localCommandBuffer = new CommandBuffer();
      // Each horizontal step is one byte, 8 for left and 9 for right; moveCursor(-2, 1) sends 8 8
      // 10.
      if (paramInt1 < 0) {
        for (; paramInt1 < 0; paramInt1++) {
          localCommandBuffer.addChunk(new byte[] { 8 });
        }
      } else {
        for (int j = 0; j < paramInt1; j++) {
          localCommandBuffer.addChunk(new byte[] { 9 });
        }
      }
      if (paramInt2 < 0) {
        for (; paramInt2 < 0; paramInt2++) {
          localCommandBuffer.addChunk(new byte[0]);
        }
      } else {
        for (int k = 0; k < paramInt2; k++) {
          localCommandBuffer.addChunk(new byte[] { 10 });
        }
      }
      super.sendData(localCommandBuffer.getBytes());
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int setCodePage(int paramInt)
  {
    // The page number must fit in one unsigned byte, 0 to 255.
    if ((paramInt < 0) || (paramInt > 255)) {
      return 1101;
    }
    int i = 0;
    try
    {
      super.sendData(new byte[] { 27, 116, (byte)paramInt });
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int setCursorPosition(int paramInt1, int paramInt2)
  {
    // Column must be 1 to 20 and row 1 or 2; setCursorPosition(5, 2) sends 31 36 5 2.
    if ((paramInt1 <= 0) || (paramInt1 > 20) || (paramInt2 <= 0) || (paramInt2 > 2)) {
      return 1101;
    }
    int i = 0;
    try
    {
      super.sendData(new byte[] { 31, 36, (byte)paramInt1, (byte)paramInt2 });
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int setCursorType(int paramInt)
  {
    // Only 0 and 1 are accepted, sent as the last byte of 31 67 n.
    if ((paramInt != 0) && (paramInt != 1)) {
      return 1101;
    }
    int i = 0;
    try
    {
      super.sendData(new byte[] { 31, 67, (byte)paramInt });
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int setDisplayConfig(int paramInt)
  {
    if ((paramInt < 0) || (paramInt > 100)) {
      return 1101;
    }
    int i = 0;
    try
    {
      // Zero takes its own branch; other values from 1 to 100 send 31 69 0 followed by 31 88 n,
      // with byte 2 left at 0.
      if (paramInt == 0)
      {
        super.sendData(new byte[0]);
      }
      else
      {
        byte[] arrayOfByte = new byte[6];
        arrayOfByte[0] = 31;
        arrayOfByte[1] = 69;
        arrayOfByte[3] = 31;
        arrayOfByte[4] = 88;
        arrayOfByte[5] = ((byte)paramInt);
        super.sendData(arrayOfByte);
      }
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int setDisplayMode(int paramInt)
  {
    // The mode value itself becomes the second command byte, so only 1, 2 and 3 are sent.
    if ((paramInt != 1) && (paramInt != 2) && (paramInt != 3)) {
      return 1101;
    }
    int i = 0;
    try
    {
      super.sendData(new byte[] { 31, (byte)paramInt });
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int setEncoding(String paramString)
  {
    // An empty name selects the JVM's file.encoding property; any other name is stored as given,
    // with no check that the charset exists.
    if ("".equals(paramString))
    {
      this.encodingName = System.getProperty("file.encoding");
      this.defaultTag = this.encodingName;
      return 0;
    }
    this.encodingName = paramString;
    this.defaultTag = this.encodingName;
    if (!this.shiftJisAliases.contains(this.defaultTag.toLowerCase())) {
      this.utf8Aliases.contains(this.defaultTag.toLowerCase());
    }
    return 0;
  }
  
  public final int setInternationalCharacterset(int paramInt)
  {
    // Accepts character sets 0 to 16, sent as 27 82 n.
    if ((paramInt < 0) || (paramInt > 16)) {
      return 1101;
    }
    int i = 0;
    try
    {
      super.sendData(new byte[] { 27, 82, (byte)paramInt });
    }
    catch (Exception localException)
    {
      if (localException instanceof PortOpenException) {
        throw rethrowUnchecked(localException);
      }
      return 1104;
    }
    return i;
  }
  
  public final int writeData(byte[] paramArrayOfByte)
  {
    // Unlike displayData, there is no null check here, and exceptions from sendData are not
    // caught.
    super.sendData(paramArrayOfByte);
    return 0;
  }
  
  // Lets a checked exception pass through a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
    throws T
  {
    // The cast is unchecked because T is erased, so the original exception is thrown unchanged
    // without being wrapped.
    throw (T)thrown;
  }
}
