/*
 * Talks to a cash-handling device over a connection. It builds fixed-layout byte frames that end
 * in an XOR checksum, sends them, and parses the framed or single-byte replies. Each public
 * command method checks the ready flag, the cached power state and checkDeviceState, then holds
 * connection.commandLock while sendAndReceive runs the exchange through writeBytes,
 * receiveResponse, readBytes and parseResponse. queryStatus turns each status reply into cached
 * states and queues a code for every change, while refreshCounts queues CountEvents for changed
 * deposit counts; pollStatus and pollCountEvent drain both queues oldest first. open must succeed
 * before any command: it resets state, polls status and sets the clock, starts the worker threads,
 * and only then sets the ready flag that disconnect clears.
 */
package com.norvazo.csjposlib.cashchanger;

import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.csjposlib.device.SnmpClient;
import com.norvazo.csjposlib.display.PrinterConnector;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.ProtocolConstants;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

/**
 * Many cash-changer operations answer 1101 at once here. The rest share one pattern: check ready,
 * power and device state, build a frame, and exchange it under connection.commandLock.
 */
final class CashDepositDevice extends CashChangerDevice
{
  private Thread readThread;
  private Thread writeThread;
  volatile boolean readRunning;
  volatile boolean writeRunning;
  private Thread pollThread;
  /**
   * Last status character taken from a status reply; initializeDevice resets it to 0.
   */
  private byte lastStatusByte;
  /**
   * Count condition derived from reply bytes 10..17: 0, 11 or 12.
   */
  private int cashCountState;
  /**
   * Error condition from the last status reply, 0 or 31; while it is 31, checkDeviceState refuses
   * commands with 1305.
   */
  private int depositState;
  /**
   * Taken from the connector's linkType and passed as the port argument of the SNMP status query
   * in checkLinkStatus.
   */
  int port = 0;
  /**
   * FIFO of CountEvent objects filled by refreshCounts and drained by pollCountEvent; each add or
   * remove locks the vector itself.
   */
  private Vector eventQueue = null;
  /**
   * FIFO of StatusEvent codes filled by enqueueStatus and drained by pollStatus under the same
   * lock.
   */
  private Vector statusQueue = null;
  /**
   * Set true only at the end of open, after the worker threads start, and false again in
   * disconnect and at the start of initializeDevice; checked commands return 1003 while it is
   * false.
   */
  private Boolean ready = Boolean.valueOf(false);
  /**
   * Set true by open and cleared first in disconnect; pollDelay sleeps only while it is true.
   */
  volatile boolean polling = false;
  DataEventRelay dataListener = null;
  StatusEventRelay statusListener = null;

  /**
   * Takes the connection and link type from the connector and stores deviceFunction in lastStatus,
   * which getDeviceFunction returns; no I/O happens until open.
   */
  public CashDepositDevice(PrinterConnector connector, int deviceFunction)
  {
    this.eventQueue = new Vector(0);
    this.statusQueue = new Vector(0);
    this.lastStatus = deviceFunction;
    this.connection = connector.connection;
    this.port = connector.linkType;
    new FileLogger("CSJPOSLibS");
  }

  /**
   * Appends under the queue's lock so the add cannot interleave with pollStatus checking the size
   * and removing the head.
   */
  private void enqueueStatus(int status)
  {
    synchronized (this.statusQueue)
    {
      StatusEvent event = new StatusEvent(status);
      this.statusQueue.add(event);
    }
  }

  /**
   * Queues the new power state only when it differs from the cached one, so repeated polls with
   * the same answer produce one event.
   */
  final void setStatus(int powerState)
  {
    if (this.powerState != powerState)
    {
      this.powerState = powerState;
      enqueueStatus(powerState);
    }
  }

  /**
   * Unlike setStatus, a deposit-state change only updates the cached field and queues nothing.
   */
  private void setDepositStatus(int depositStatus)
  {
    if (this.depositStatus != depositStatus)
    {
      this.depositStatus = depositStatus;
      if (this.depositStatus == 0);
    }
  }

  /**
   * Static bridge giving other classes in the package access to the private status poll; the
   * arrays receive the status character and the depositing flag.
   */
  static int queryStatusFor(CashDepositDevice device, byte[] statusByte, boolean[] depositing)
  {
    return device.queryStatus(statusByte, depositing);
  }

  /**
   * Static bridge to the private pollCountEvent, returning the amount and filling counts[0].
   */
  static int nextCountEvent(CashDepositDevice device, String[] counts)
  {
    return device.pollCountEvent(counts);
  }

  /**
   * Accepts a reply only if it is exactly one byte from the listed set, copies it into ack[0] and
   * returns 0; any other length or byte leaves ack[0] at 0 and returns -1.
   */
  private static int parseAck(byte[] response, byte[] ack)
  {
    ack[0] = 0;
    if (response.length == 1)
    {
      switch (response[0])
      {
      case 6:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 23:
      case 24:
      case 26:
        break;
      default:
        return -1;
      }
      ack[0] = response[0];
      return 0;
    }
    return -1;
  }

  /**
   * Cached values are loaded first, so a reply byte that matches no case keeps the previous state
   * rather than resetting it.
   */
  private int queryStatus(byte[] statusByte, boolean[] depositing)
  {
    // The last byte equals computeChecksum of this frame: 17^72^48^48^3 = 90.
    byte[] command = { 2, 17, 72, 48, 48, 3, 90 };
    byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
    int power = this.powerState;
    int deposit = this.depositStatus;
    this.cassetteWaiting.booleanValue();
    int full = this.fullStatus;
    // Outputs are cleared first, so a failed exchange leaves them at 0 and false.
    statusByte[0] = 0;
    depositing[0] = false;
    int result = sendAndReceive(command, response);
    if (result != 0)
      return result;
    // A one-byte payload is a bare control byte from parseResponse, not a status frame, so 1104 is
    // returned without touching any state.
    if (response[0].length == 1)
      return 1104;
    statusByte[0] = response[0][1];
    if (statusByte[0] != this.lastStatusByte)
      this.lastStatusByte = statusByte[0];
    // Status characters 48 and 52..57 give power 2001, and 49..51 give 2003; any other character
    // keeps the previous power value.
    switch (statusByte[0])
    {
    case 48:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
      power = 2001;
      break;
    case 49:
    case 50:
    case 51:
      power = 2003;
      break;
    }
    // Bit 0x8 of the first payload byte forces 2003, whatever the status character gave.
    if ((response[0][0] & 0x8) != 0)
      power = 2003;
    int errorState = 0;
    // Error 31 comes from status character 49, or from payload bytes 3 and 4 reading 69 followed
    // by 50 or 51; otherwise the error state is 0.
    if (statusByte[0] == 49)
      errorState = 31;
    if ((response[0][3] == 69) && ((response[0][4] == 50) || (response[0][4] == 51)))
      errorState = 31;
    // Byte 2 selects the deposit state: 48 gives 2; 49 gives 1, or keeps 3 when fixDeposit set it,
    // and becomes 5 if byte 20 or 21 is 49 or the 69 then 50/51 error pair is present.
    switch (response[0][2])
    {
    case 48:
      depositing[0] = false;
      deposit = 2;
      break;
    case 49:
      depositing[0] = true;
      deposit = this.depositStatus != 3 ? 1 : 3;
      for (int i = 20; i <= 21; i++)
        if (response[0][i] == 49)
          deposit = 5;
      if ((response[0][3] == 69) && ((response[0][4] == 50) || (response[0][4] == 51)))
        deposit = 5;
      break;
    default:
      break;
    }
    // Only bits 0xF4 of byte 9 are compared, so bits 0x01, 0x02 and 0x08 never affect the cassette
    // flag; 48 and 49 both read as false.
    boolean cassette = (byte)(response[0][9] & 0xF4) != 48;
    int countState = 0;
    int fullState = 0;
    // Bytes 10..17 are scanned in order: 49 always sets count 11, 50 sets 12 only if no count is
    // set yet, 51 sets full 22 only if no full state is set, and 52 always sets full 21. For
    // example, "21" ends with count 11, and "31" gives full 22 and count 11.
    for (int i = 10; i <= 17; i++)
      switch (response[0][i])
      {
      case 49:
        countState = 11;
        break;
      case 50:
        if (countState != 0)
          break;
        countState = 12;
        break;
      case 51:
        if (fullState != 0)
          break;
        fullState = 22;
        break;
      case 52:
        fullState = 21;
      }
    // The low bit of byte 18 or 19 forces full state 21, whatever the scan found.
    if (((response[0][18] & 0x1) != 0) || ((response[0][19] & 0x1) != 0))
      fullState = 21;
    setStatus(power);
    // Entering error 31 queues 31, and leaving it queues 32 rather than 0, which keeps it distinct
    // from the 0 that pollStatus returns for an empty queue.
    if (this.depositState != errorState)
    {
      if ((errorState == 31) || (this.depositState == 31))
        this.deviceStatus = errorState;
      this.depositState = errorState;
      if (this.depositState == 0)
        enqueueStatus(32);
      else
        enqueueStatus(errorState);
      if (this.deviceStatus == 0);
    }
    setDepositStatus(deposit);
    // A cassette change queues 101 when the flag becomes true and 102 when it becomes false.
    if (this.cassetteWaiting.booleanValue() != cassette)
    {
      this.cassetteWaiting = Boolean.valueOf(cassette);
      enqueueStatus(this.cassetteWaiting.booleanValue() ? 101 : 102);
      Objects.toString(this.cassetteWaiting);
    }
    // Clearing the full state queues 23 instead of 0; any other change queues the new value.
    if (this.fullStatus != fullState)
    {
      this.fullStatus = fullState;
      if (this.fullStatus == 0)
        enqueueStatus(23);
      else
        enqueueStatus(fullState);
      if (this.fullStatus == 0);
    }
    // deviceStatus follows a new non-zero count state, and is also overwritten when it held 11 or
    // the previous count was 12. If the count instead goes from 11 to 0 while deviceStatus holds
    // 31, it stays 31.
    if (this.cashCountState != countState)
    {
      if ((countState != 0) || (this.deviceStatus == 11) || (this.cashCountState == 12))
        this.deviceStatus = countState;
      this.cashCountState = countState;
      // Clearing the count queues 13 instead of 0, for the same reason as 32 and 23 above.
      if (this.cashCountState == 0)
        enqueueStatus(13);
      else
        enqueueStatus(countState);
      if (this.deviceStatus == 0);
    }
    return result;
  }

  // A single control byte is answered directly; otherwise a DLE STX frame with length and XOR checksum is extracted.
  private static int parseResponse(byte[] data, byte[][] payload)
  {
    CommandBuffer buffer = new CommandBuffer();
    payload[0] = new byte[0];
    // An empty buffer returns 1105 with an empty payload.
    if (data.length <= 0)
      return 1105;
    int result;
    boolean single;
    // Only the buffer's first byte is classified: 6 and 23 succeed, 24 gives 1301, and 7, 17..20,
    // 26 and 127 give 1302. 21 gives -1, which makes sendAndReceive resend, and anything else is
    // parsed as a frame. In each single-byte case that byte becomes the one-byte payload.
    switch (data[0])
    {
    case 6:
    case 23:
      result = 0;
      single = true;
      break;
    case 24:
      result = 1301;
      single = true;
      break;
    case 7:
    case 17:
    case 18:
    case 19:
    case 20:
    case 26:
    case 127:
      result = 1302;
      single = true;
      break;
    case 21:
      result = -1;
      single = true;
      break;
    default:
      result = 0;
      single = false;
      break;
    }
    if (single)
    {
      payload[0] = new byte[] { data[0] };
      return result;
    }
    // Bytes before a DLE STX pair are skipped and mark the result 1105; a lone 16 at the very end
    // is kept as a possible frame start.
    int start = 0;
    while (start < data.length)
    {
      int remaining = data.length - start;
      if (((remaining != 1) || (data[start] != 16)) && ((remaining < 2) || (data[start] != 16) || (data[(start + 1)] != 2)))
      {
        start++;
        result = 1105;
        continue;
      }
      if (remaining >= 4)
      {
        int pos = start + 2;
        // Each length character adds only its low nibble, so bytes 48 and 53 give length 5. The
        // frame then needs 5 + 6 = 11 bytes from start: DLE, STX, two length bytes, the payload,
        // one more byte and the checksum.
        int length = ((data[pos] & 0xF) << 4) + (data[(start + 3)] & 0xF);
        if (length <= data.length - start - 4 - 2)
        {
          byte checksum = 0;
          // The XOR covers both length bytes, the payload and the byte after it, and is compared
          // with the byte that follows them; a mismatch returns 1105.
          for (; pos < start + length + 4 + 2 - 1; pos++)
            checksum = (byte)(checksum ^ data[pos]);
          if (checksum == data[pos])
          {
            buffer.append(data, start + 4, length);
            payload[0] = buffer.getBytes();
            return 0;
          }
          return 1105;
        }
      }
      // A frame start without enough bytes yet returns 0 with an empty payload, which tells
      // receiveResponse to keep reading.
      return 0;
    }
    return result;
  }

  /**
   * Requests the deposit counts and decodes ten ASCII decimal fields into text and a total value;
   * in the text the four highest denominations follow a ';' rather than a ','.
   */
  private int readDepositCounts(int[] amount, String[] counts)
  {
    byte[] command = new byte[7];
    command[0] = 2;
    command[1] = 17;
    command[2] = 111;
    command[3] = 48;
    command[4] = 48;
    command[5] = 3;
    byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
    byte[] field3 = new byte[3];
    byte[] field4 = new byte[4];
    amount[0] = 0;
    counts[0] = "";
    // The checksum is filled in last because computeChecksum skips index 0 and the final byte.
    command[6] = computeChecksum(command);
    int result = sendAndReceive(command, response);
    if (result == 0)
      try
      {
        // Payload layout: three-digit counts for 10000, 5000, 2000 and 1000 at offsets 0, 3, 6 and
        // 9, then four-digit counts for 500 down to 1 at offsets 12..32, 36 bytes in all.
        System.arraycopy(response[0], 32, field4, 0, 4);
        int count1 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 28, field4, 0, 4);
        int count5 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 24, field4, 0, 4);
        int count10 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 20, field4, 0, 4);
        int count50 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 16, field4, 0, 4);
        int count100 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 12, field4, 0, 4);
        int count500 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 9, field3, 0, 3);
        int count1000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 6, field3, 0, 3);
        int count2000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 3, field3, 0, 3);
        int count5000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 0, field3, 0, 3);
        int count10000 = Integer.parseInt(new String(field3, "UTF-8"));
        String text = "1:" + count1;
        text = text + ",5:" + count5;
        text = text + ",10:" + count10;
        text = text + ",50:" + count50;
        text = text + ",100:" + count100;
        text = text + ",500:" + count500;
        text = text + ";1000:" + count1000;
        text = text + ",2000:" + count2000;
        text = text + ",5000:" + count5000;
        text = text + ",10000:" + count10000;
        // Each count is weighted by its denomination: 2 of 1000 and 3 of 100 give 2*1000 + 3*100 =
        // 2300.
        amount[0] = (count1 + count5 * 5 + count10 * 10 + count50 * 50 + count100 * 100 + count500 * 500 + count1000 * 1000 + count2000 * 2000 + count5000 * 5000 + count10000 * 10000);
        counts[0] = text;
      }
      catch (Exception e)
      {
        // A payload shorter than 36 bytes, or a field that is not a number, ends here with 1104
        // and leaves the outputs at 0 and "".
        return 1104;
      }
    return result;
  }

  /**
   * Removes the oldest queued count event and returns its amount, with its text in counts[0]. An
   * empty queue returns 0 and "", which differs from an event of amount 0 only by the text.
   */
  private int pollCountEvent(String[] counts)
  {
    synchronized (this.eventQueue)
    {
      if (this.eventQueue.size() > 0)
      {
        CountEvent event = (CountEvent)this.eventQueue.remove(0);
        counts[0] = event.counts;
        return event.amount;
      }
    }
    counts[0] = "";
    return 0;
  }

  /**
   * Reads two sets of counts from one reply; the prebuilt checksum is 17^50^48^48^3 = 32.
   */
  private int readCashCountsFrame(String[] firstCounts, String[] secondCounts, boolean[] discrepancy)
  {
    byte[] command = { 2, 17, 50, 48, 48, 3, 32 };
    byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
    byte[] field3 = new byte[3];
    byte[] field4 = new byte[4];
    firstCounts[0] = "";
    secondCounts[0] = "";
    discrepancy[0] = false;
    int result = sendAndReceive(command, response);
    if (result == 0)
      try
      {
        // Layout: the first set's 10000..1000 at 0..11 and the second set's at 12..23, three
        // digits each. Four-digit fields follow, with the first set's 500..1 at 24..44 and the
        // second set's at 48..68, 72 bytes in all.
        System.arraycopy(response[0], 0, field3, 0, 3);
        int first10000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 3, field3, 0, 3);
        int first5000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 6, field3, 0, 3);
        int first2000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 9, field3, 0, 3);
        int first1000 = Integer.parseInt(new String(field3, "UTF-8"));

        System.arraycopy(response[0], 12, field3, 0, 3);
        int second10000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 15, field3, 0, 3);
        int second5000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 18, field3, 0, 3);
        int second2000 = Integer.parseInt(new String(field3, "UTF-8"));
        System.arraycopy(response[0], 21, field3, 0, 3);
        int second1000 = Integer.parseInt(new String(field3, "UTF-8"));

        System.arraycopy(response[0], 24, field4, 0, 4);
        int first500 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 28, field4, 0, 4);
        int first100 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 32, field4, 0, 4);
        int first50 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 36, field4, 0, 4);
        int first10 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 40, field4, 0, 4);
        int first5 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 44, field4, 0, 4);
        int first1 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 48, field4, 0, 4);
        int second500 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 52, field4, 0, 4);
        int second100 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 56, field4, 0, 4);
        int second50 = Integer.parseInt(new String(field4, "UTF-8"));
        System.arraycopy(response[0], 60, field4, 0, 4);
        int second10 = Integer.parseInt(new String(field4, "UTF-8"));

        System.arraycopy(response[0], 64, field4, 0, 4);
        int second5 = Integer.parseInt(new String(field4, "UTF-8"));

        System.arraycopy(response[0], 68, field4, 0, 4);
        int second1 = Integer.parseInt(new String(field4, "UTF-8"));

        String first = "1:" + first1;
        first = first + ",5:" + first5;
        first = first + ",10:" + first10;
        first = first + ",50:" + first50;
        first = first + ",100:" + first100;
        first = first + ",500:" + first500;
        first = first + ";1000:" + first1000;
        first = first + ",2000:" + first2000;
        first = first + ",5000:" + first5000;
        first = first + ",10000:" + first10000;

        String second = "1:" + second1;
        second = second + ",5:" + second5;
        second = second + ",10:" + second10;
        second = second + ",50:" + second50;
        second = second + ",100:" + second100;
        second = second + ",500:" + second500;
        second = second + ";1000:" + second1000;
        second = second + ",2000:" + second2000;
        second = second + ",5000:" + second5000;
        second = second + ",10000:" + second10000;

        firstCounts[0] = first;
        secondCounts[0] = second;
        // discrepancy ends false on every path; no reply byte sets it.
        discrepancy[0] = false;
      }
      catch (Exception e)
      {
        return 1104;
      }
    return result;
  }

  // Reads until a full frame is parsed; on silence an ENQ is sent once more to provoke an answer.
  private int receiveResponse(byte[][] response)
  {
    CommandBuffer buffer = new CommandBuffer();
    byte[] ack = new byte[1];
    response[0] = new byte[0];
    boolean canRetry = true;
    int result = 0;
    int length;
    do
    {
      byte[] chunk;
      try
      {
        // Each wait for data lasts up to 1500 ms, and any port exception returns 1102 at once.
        chunk = readBytes(1500);
        length = chunk.length;
      }
      catch (Exception e)
      {
        return 1102;
      }
      if (chunk.length > 0)
      {
        buffer.addChunk(chunk);
        result = parseResponse(buffer.getBytes(), response);
      }
      else
      {
        // Once the retry is used up, a silent read ends the loop, and with no payload the method
        // returns 1105.
        if (!canRetry)
          break;
        byte[] reply;
        try
        {
          writeBytes(new byte[] { 5 });
          try
          {
            Thread.sleep(100L);
          }
          catch (Exception ignored)
          {
          }
          reply = readBytes(500);
          length = reply.length;
        }
        catch (Exception e)
        {
          return 1102;
        }
        if (reply.length > 0)
        {
          // For a reply starting with an accepted acknowledge byte, any remaining bytes are
          // appended without that byte. A lone acknowledge other than 26 or 18 uses up the retry,
          // while 26 or 18 allows another ENQ on the next silent read.
          if (parseAck(new byte[] { reply[0] }, ack) == 0)
          {
            if (reply.length > 1)
            {
              buffer.append(reply, 1, reply.length - 1);
              result = parseResponse(buffer.getBytes(), response);
            }
            else if ((reply[0] != 26) && (reply[0] != 18))
            {
              canRetry = false;
            }
          }
          else
          {
            // A reply that is not an accepted acknowledge is treated as frame data.
            buffer.addChunk(reply);
            result = parseResponse(buffer.getBytes(), response);
          }
        }
      }
    }
    while ((result == 0) && (length > 0) && (response[0].length == 0));
    // The loop stops on a non-zero parse result, an empty last read, or a parsed payload; no
    // payload at that point means 1105.
    if (response[0].length == 0)
      return 1105;
    return result;
  }

  /**
   * Removes and returns the oldest queued status code, or 0 when none is waiting.
   */
  final int pollStatus()
  {
    int status;
    synchronized (this.statusQueue)
    {
      if (this.statusQueue.size() <= 0)
        return 0;
      status = ((StatusEvent)this.statusQueue.remove(0)).getStatus();
    }
    return status;
  }

  /**
   * Resets every cached state, writes 4 4 to the link, polls status, and sets the device clock
   * from host time. It returns false if the write fails, both status polls fail, or the clock set
   * returns anything but 0 or 1302.
   */
  private boolean initializeDevice()
  {
    boolean[] depositing = new boolean[1];
    byte[] statusByte = new byte[1];
    this.ready = Boolean.valueOf(false);
    this.lastStatusByte = 0;
    this.depositCounts = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
    this.depositAmount = 0;
    // Deposit state 2 is the value for which refreshCounts queues no count event.
    this.depositStatus = 2;
    this.fullStatus = 0;
    this.deviceStatus = 0;
    this.cashCountState = 0;
    this.depositState = 0;
    this.cassetteWaiting = Boolean.valueOf(false);
    // -1 matches none of the power values queryStatus produces, so the first recognised power
    // value is always queued.
    this.powerState = -1;
    try
    {
      writeBytes(new byte[] { 4, 4 });
    }
    catch (Exception e)
    {
      return false;
    }
    int result = queryStatus(statusByte, depositing);
    if (result != 0)
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e)
      {
      }
      // One retry after 100 ms covers a first poll that fails.
      result = queryStatus(statusByte, depositing);
    }
    if (result != 0)
      return false;
    Date now = new Date();
    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
    result = setDateTime(timestamp);
    // 1302 from the clock set is tolerated, so a device that answers the clock frame with a byte
    // mapped to 1302 still opens.
    if (result == 1302)
      result = 0;
    return result == 0;
  }

  /**
   * Re-reads the deposit counts and updates the cached amount and text only when the text changed;
   * an unchanged text returns 0 with no event.
   */
  final int refreshCounts()
  {
    int[] amount = new int[1];
    String[] counts = new String[1];
    counts[0] = "";
    int result = readDepositCounts(amount, counts);
    if (result != 0)
      return result;
    if (this.depositCounts.equals(counts[0]))
      return 0;
    this.depositAmount = amount[0];
    this.depositCounts = counts[0];
    // Unless the deposit state is 2, a change also queues a CountEvent for pollCountEvent.
    if (this.depositStatus != 2)
    {
      int total = amount[0];
      String text = counts[0];
      synchronized (this.eventQueue)
      {
        this.eventQueue.add(new CountEvent(total, text));
      }
    }
    if (this.depositAmount == 0);
    if (this.depositCounts == null);
    return result;
  }

  /**
   * Error 31 takes precedence over a waiting cassette, so 1305 is checked before 1304.
   */
  private int checkDeviceState()
  {
    if (this.depositState == 31)
      return 1305;
    if (this.cassetteWaiting.booleanValue())
      return 1304;
    return 0;
  }

  /**
   * Writes a complete frame, waits 100 ms and collects the reply; a write failure returns 1102.
   */
  private int sendAndReceive(byte[] command, byte[][] response)
  {
    response[0] = new byte[0];
    try
    {
      writeBytes(command);
    }
    catch (Exception e)
    {
      return 1102;
    }
    try
    {
      Thread.sleep(100L);
    }
    catch (Exception e)
    {
    }
    int result = receiveResponse(response);
    // A negative result comes only from a reply starting with 21. The frame is then resent once
    // after writing 4 and pausing 100 ms, and a second negative result becomes 1302.
    if (result < 0)
    {
      try
      {
        writeBytes(new byte[] { 4 });
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception ignored)
        {
        }
        writeBytes(command);
      }
      catch (Exception e)
      {
        return 1102;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e)
      {
      }
      result = receiveResponse(response);
      if (result < 0)
        return 1302;
    }
    return result;
  }

  /**
   * Asks the SNMP service at the connection address for a status code within a two-second budget,
   * retrying while it answers -1. Status 2 returns true and 0 returns false; anything else,
   * including -1 when the budget runs out, throws PortOpenException(108).
   */
  static boolean checkLinkStatus(CashDepositDevice device) throws PortOpenException
  {
    String address = device.connection.address;
    int port = device.port;
    SnmpClient checker = new SnmpClient();
    long deadline = System.currentTimeMillis() + 2000L;
    int attempt = 0;
    int status = -1;
    while (true)
    {
      long remaining = deadline - System.currentTimeMillis();
      if (0L >= remaining)
        break;
      // each attempt gets a longer timeout: 200, 500, then 1000 ms
      if (attempt == 0)
      {
        if (remaining > 200L)
          remaining = 200L;
      }
      else if (attempt == 1)
      {
        if (remaining > 500L)
          remaining = 500L;
      }
      else if ((attempt == 2) && (remaining > 1000L))
      {
        remaining = 1000L;
      }
      // From the fourth attempt on no cap applies, so the call gets whatever time is left.
      status = checker.getStatusCode(port, address, "public", (int)remaining);
      if (status != -1)
        break;
      attempt++;
    }
    if (status != 0)
    {
      if (status != 2)
        throw new PortOpenException(108);
      return true;
    }
    return false;
  }

  /**
   * Polls the connection every 50 ms until the timeout passes or a read looks complete, growing
   * the result array with each chunk. A read of 1..1023 bytes, or an empty read after data has
   * arrived, ends the wait; a full 1024-byte read keeps going because more may follow.
   */
  private byte[] readBytes(int timeout) throws PortOpenException
  {
    byte[] chunk = new byte[1024];
    byte[] received = new byte[0];
    if (timeout < 0)
      throw new PortOpenException(1101);
    long deadline = System.currentTimeMillis() + timeout;
    int total = 0;
    do
    {
      try
      {
        int count = this.connection.read(chunk, 1024);
        if (count > 0)
        {
          total += count;
          byte[] merged = new byte[total];
          System.arraycopy(received, 0, merged, 0, received.length);
          System.arraycopy(chunk, 0, merged, received.length, count);
          received = merged;
        }
        if (((count > 0) && (count < 1024)) || ((count == 0) && (total > 0)))
          break;
      }
      catch (JposException e)
      {
        // Result code 1009 becomes PortOpenException(108), 1010 is ignored and polling continues,
        // and any other code becomes 111.
        if (e.getResultCode() == 1009)
          throw new PortOpenException(108);
        if (e.getResultCode() != 1010)
          throw new PortOpenException(111);
      }
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception e)
      {
      }
    }
    while (System.currentTimeMillis() < deadline);
    if (this.connection.framed)
    {
      // strip the 0x7F 'D' 'T' block headers and join the block contents
      byte[] payload = new byte[0];
      int payloadLength = 0;
      // The scan stops 4 bytes before the end so a 5-byte header always fits. For example, 127 68
      // 84 0 3 followed by three bytes adds those three, and bytes outside any block are dropped.
      for (int i = 0; i < received.length - 4; i++)
        if ((received[i] == 127) && (received[(i + 1)] == 68) && (received[(i + 2)] == 84))
        {
          // The two length bytes are big-endian: 0x01 0x02 gives 258. A block whose length runs
          // past the data ends the scan with what was joined so far.
          int blockLength = ((received[(i + 3)] & 0xFF) << 8) + (received[(i + 4)] & 0xFF);
          i += 5;
          if (blockLength > received.length - i)
            break;
          payloadLength += blockLength;
          byte[] merged = new byte[payloadLength];
          System.arraycopy(payload, 0, merged, 0, payload.length);
          System.arraycopy(received, i, merged, payload.length, blockLength);
          i += blockLength - 1;
          payload = merged;
        }
      return payload;
    }
    return received;
  }

  /**
   * Sets power state 2002 through setStatus, which queues it once; the command methods that test
   * powerState then return 1102.
   */
  static void markOffline(CashDepositDevice device)
  {
    device.setStatus(2002);
  }

  /**
   * Sends the data in one write. On framed connections it is prefixed by the extended header and a
   * 4-byte header whose second byte is the length; the (byte) cast keeps only the length's low
   * eight bits. Null data throws PortOpenException(1101).
   */
  final void writeBytes(byte[] data)
    throws PortOpenException
  {
    CommandBuffer buffer = new CommandBuffer();
    if (data == null)
      throw new PortOpenException(1101);
    try
    {
      if (this.connection.framed)
      {
        buffer.addChunk(ProtocolConstants.extendedHeader);
        byte[] header = new byte[4];
        header[1] = (byte)data.length;
        header[2] = 68;
        header[3] = 48;
        buffer.addChunk(header);
      }
      buffer.addChunk(data);
      this.connection.write(buffer.getBytes());
    }
    catch (JposException e)
    {
      // 1009 maps to 108 and 1010 to 112 here, while readBytes ignores 1010; anything else maps to
      // 111.
      if (e.getResultCode() == 1009)
        throw new PortOpenException(108);
      if (e.getResultCode() == 1010)
        throw new PortOpenException(112);
      throw new PortOpenException(111);
    }
  }

  /**
   * Sleeps 200 ms only while polling is true, so it returns at once after disconnect.
   */
  static void pollDelay(CashDepositDevice device)
  {
    try
    {
      if (device.polling)
        Thread.sleep(200L);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Sends ENQ and expects a single accepted byte. On any other reply, or on 21, it writes 4, waits
   * and asks again, and a two-byte second reply is judged by its second byte only. It returns 0
   * with the byte in ack[0], which may be 21 after the retry, or 1302; port exceptions propagate
   * to the caller.
   */
  private int sendEnquiry(byte[] ack)
    throws PortOpenException
  {
    writeBytes(new byte[] { 5 });
    try
    {
      Thread.sleep(50L);
    }
    catch (Exception e)
    {
    }
    int result = parseAck(readBytes(500), ack);
    if ((result < 0) || ((result == 0) && (ack[0] == 21)))
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e)
      {
      }
      writeBytes(new byte[] { 4 });
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e)
      {
      }
      writeBytes(new byte[] { 5 });
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception e)
      {
      }
      byte[] reply = readBytes(500);
      result = parseAck(reply.length == 2 ? new byte[] { reply[1] } : reply, ack);
    }
    if ((result < 0) || (ack.length == 0))
      return 1302;
    return result;
  }

  /**
   * XORs every byte except the first and the last, so the last slot must be the checksum position;
   * for the reset frame 17^48^48^48^3 = 34.
   */
  private static byte computeChecksum(byte[] data)
  {
    byte checksum = 0;
    for (int i = 1; i < data.length - 1; i++)
      checksum = (byte)(checksum ^ data[i]);
    return checksum;
  }

  /**
   * The timestamp must yield at least 14 bytes, or the indexing below throws. The 21-byte frame
   * carries digits at 5..18, then 3 and the checksum.
   */
  final int setDateTime(String timestamp)
  {
    byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
    byte[] digits = timestamp.getBytes();
    byte[] command = new byte[21];
    command[0] = 2;
    command[1] = 17;
    command[2] = 114;
    command[3] = 48;
    command[4] = 62;
    command[5] = digits[0];
    command[6] = digits[1];
    command[7] = digits[2];
    command[8] = digits[3];
    command[9] = digits[4];
    command[10] = digits[5];
    command[11] = digits[6];
    command[12] = digits[7];
    command[13] = digits[8];
    command[14] = digits[9];
    command[15] = digits[10];
    command[16] = digits[11];
    command[17] = digits[12];
    command[18] = digits[13];
    command[19] = 3;
    command[20] = computeChecksum(command);
    return sendAndReceive(command, response);
  }

  @Override
  public final void registerDataListener(DataEventRelay dataListener)
  {
    this.dataListener = dataListener;
  }

  @Override
  public final void registerStatusListener(StatusEventRelay statusListener)
  {
    this.statusListener = statusListener;
  }

  /**
   * If initializeDevice fails, open returns 1003 and starts no thread. The TimeSyncThread starts
   * only on unframed connections, and ready is set last so commands stay refused until all threads
   * are running.
   */
  @Override
  public final int open()
  {
    if (!initializeDevice())
      return 1003;
    this.polling = true;
    if (!this.connection.framed)
    {
      this.pollThread = new TimeSyncThread(this);
      this.pollThread.start();
    }
    this.readRunning = true;
    this.readThread = new EventPollThread(this);
    this.readThread.start();
    this.writeRunning = true;
    this.writeThread = new StatusEventThread(this);
    this.writeThread.start();
    this.ready = Boolean.valueOf(true);
    return 0;
  }

  @Override
  public final int beginCashReturn()
  {
    return 1101;
  }

  @Override
  public final int beginDeposit()
  {
    byte[] command = new byte[14];
    command[0] = 2;
    command[1] = 17;
    command[2] = 70;
    command[3] = 48;
    command[4] = 55;
    command[5] = 48;
    int pos = 6;
    command[6] = 48;
    command[7] = 48;
    command[8] = 48;
    command[9] = 48;
    command[10] = 48;
    command[11] = 48;
    command[12] = 3;
    command[5] = 49;
    // changeSetting fills six digits at 6..11, so 1500 becomes "001500"; byte 5 is set to 49 over
    // its earlier 48.
    byte[] digits = String.format("%06d", new Object[] { Integer.valueOf(this.changeSetting) }).getBytes();
    for (int i = 0; i < digits.length; i++)
    {
      command[pos] = digits[i];
      pos++;
    }
    command[13] = computeChecksum(command);
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      result = sendAndReceive(command, response);
      // On success the cached counts are zeroed before the status poll and refresh. Any non-zero
      // counts reported afterwards then differ from the cached text and are queued once the poll
      // has moved the deposit state off 2.
      if (result == 0)
      {
        this.depositCounts = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
        this.depositAmount = 0;
        result = queryStatus(new byte[1], new boolean[1]);
        if (result == 0)
          result = refreshCounts();
      }
    }
    return result;
  }

  @Override
  public final int beginDepositOutside()
  {
    return 1101;
  }

  @Override
  public final int changeMode(int mode)
  {
    return 1101;
  }

  @Override
  public final int childLock(int lock)
  {
    return 1101;
  }

  @Override
  public final int close(int mode, int option, byte[][] data)
  {
    return 1101;
  }

  @Override
  public final int closeDataRead(int mode, byte[][] data)
  {
    return 1101;
  }

  /**
   * Only billKind 3 with coinKind 7, or 4 with 8, is accepted; every other pair returns 1101.
   * (3,7) fills all ten fields with 63 and sets mode 50; (4,8) fills the coin fields with 62,
   * turns the three-digit fields into 48 62 62, and leaves mode at 49.
   */
  @Override
  public final int collect(int billKind, int coinKind)
  {
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    byte[] bill10000 = { 48, 48, 48 };
    byte[] bill5000 = { 48, 48, 48 };
    byte[] bill2000 = { 48, 48, 48 };
    byte[] bill1000 = { 48, 48, 48 };
    byte[] coin500 = { 48, 48, 48, 48 };
    byte[] coin100 = { 48, 48, 48, 48 };
    byte[] coin50 = { 48, 48, 48, 48 };
    byte[] coin10 = { 48, 48, 48, 48 };
    byte[] coin5 = { 48, 48, 48, 48 };
    byte[] coin1 = { 48, 48, 48, 48 };
    if (((billKind == 3) && (coinKind == 7)) || ((billKind == 4) && (coinKind == 8)))
    {
      int mode = 49;
      int billMode;
      switch (billKind)
      {
      case 0:
        billMode = 48;
        break;
      case 1:
        for (int i = 0; i < 3; i++)
          bill1000[i] = 63;
        billMode = 48;
        break;
      case 2:
        for (int i = 0; i < 3; i++)
          bill5000[i] = 63;
        billMode = 48;
        break;
      case 3:
        for (int i = 0; i < 3; i++)
        {
          bill1000[i] = 63;
          bill2000[i] = 63;
          bill5000[i] = 63;
          bill10000[i] = 63;
        }
        billMode = 50;
        break;
      case 4:
        for (int i = 1; i < 3; i++)
        {
          bill1000[i] = 62;
          bill2000[i] = 62;
          bill5000[i] = 62;
          bill10000[i] = 62;
        }
        billMode = 49;
        break;
      case 7:
        for (int i = 0; i < 3; i++)
          bill10000[i] = 63;
        billMode = 48;
        break;
      case 8:
        for (int i = 0; i < 3; i++)
          bill2000[i] = 63;
        billMode = 48;
        break;
      default:
        return 1101;
      }
      switch (coinKind)
      {
      case 0:
        mode = billMode;
        break;
      case 1:
        for (int i = 0; i < 4; i++)
          coin500[i] = 63;
        mode = billMode;
        break;
      case 2:
        for (int i = 0; i < 4; i++)
          coin100[i] = 63;
        mode = billMode;
        break;
      case 3:
        for (int i = 0; i < 4; i++)
          coin50[i] = 63;
        mode = billMode;
        break;
      case 4:
        for (int i = 0; i < 4; i++)
          coin10[i] = 63;
        mode = billMode;
        break;
      case 5:
        for (int i = 0; i < 4; i++)
          coin5[i] = 63;
        mode = billMode;
        break;
      case 6:
        for (int i = 0; i < 4; i++)
          coin1[i] = 63;
        mode = billMode;
        break;
      case 7:
        for (int i = 0; i < 4; i++)
        {
          coin1[i] = 63;
          coin5[i] = 63;
          coin10[i] = 63;
          coin50[i] = 63;
          coin100[i] = 63;
          coin500[i] = 63;
        }
        mode = 50;
        break;
      case 8:
        for (int i = 0; i < 4; i++)
        {
          coin1[i] = 62;
          coin5[i] = 62;
          coin10[i] = 62;
          coin50[i] = 62;
          coin100[i] = 62;
          coin500[i] = 62;
        }
        break;
      default:
        return 1101;
      }
      // 44-byte frame: mode at 5, three-digit fields for 10000..1000 from 6, four-digit fields for
      // 500..1 from 18, then 3 at 42 and the checksum at 43.
      byte[] command = new byte[44];
      command[0] = 2;
      command[1] = 17;
      command[2] = 112;
      command[3] = 50;
      command[4] = 53;
      int pos = 6;
      command[5] = (byte)mode;
      for (int i = 0; i < 3; i++)
      {
        command[pos] = bill10000[i];
        pos++;
      }
      for (int i = 0; i < 3; i++)
      {
        command[pos] = bill5000[i];
        pos++;
      }
      for (int i = 0; i < 3; i++)
      {
        command[pos] = bill2000[i];
        pos++;
      }
      for (int i = 0; i < 3; i++)
      {
        command[pos] = bill1000[i];
        pos++;
      }
      for (int i = 0; i < 4; i++)
      {
        command[pos] = coin500[i];
        pos++;
      }
      for (int i = 0; i < 4; i++)
      {
        command[pos] = coin100[i];
        pos++;
      }
      for (int i = 0; i < 4; i++)
      {
        command[pos] = coin50[i];
        pos++;
      }
      for (int i = 0; i < 4; i++)
      {
        command[pos] = coin10[i];
        pos++;
      }
      for (int i = 0; i < 4; i++)
      {
        command[pos] = coin5[i];
        pos++;
      }
      for (int i = 0; i < 4; i++)
      {
        command[pos] = coin1[i];
        pos++;
      }
      command[pos] = 3;
      command[(pos + 1)] = computeChecksum(command);
      synchronized (this.connection.commandLock)
      {
        byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
        result = sendAndReceive(command, response);
      }
      return result;
    }
    return 1101;
  }

  /**
   * Parses the counts with CashDrawer and sends them as digits in collect's 44-byte layout with
   * mode byte 48.
   */
  @Override
  public final int collectCount(String counts)
  {
    CashDrawer drawer = new CashDrawer();
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    if (!drawer.setCounts(counts))
      return 1101;
    // A zero total, any count above 9999, or above 999 for 1000..10000 returns 1101, which keeps
    // every value within its four- or three-digit field; 12 of 100 becomes "0012".
    if ((drawer.totalCount() == 0) || (drawer.maxDenominationCount() > 9999) || (drawer.countOf(1000) > 999) || (drawer.countOf(2000) > 999) || (drawer.countOf(5000) > 999) || (drawer.countOf(10000) > 999))
      return 1101;
    byte[] digits1 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(1)) }).getBytes();
    byte[] digits5 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(5)) }).getBytes();
    byte[] digits10 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(10)) }).getBytes();
    byte[] digits50 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(50)) }).getBytes();
    byte[] digits100 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(100)) }).getBytes();
    byte[] digits500 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(500)) }).getBytes();
    byte[] digits1000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(1000)) }).getBytes();
    byte[] digits2000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(2000)) }).getBytes();
    byte[] digits5000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(5000)) }).getBytes();
    byte[] digits10000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(10000)) }).getBytes();
    byte[] command = new byte[44];
    command[0] = 2;
    command[1] = 17;
    command[2] = 112;
    command[3] = 50;
    command[4] = 53;
    command[5] = 48;
    int pos = 6;
    for (int i = 0; i < digits10000.length; i++)
    {
      command[pos] = digits10000[i];
      pos++;
    }
    for (int i = 0; i < digits5000.length; i++)
    {
      command[pos] = digits5000[i];
      pos++;
    }
    for (int i = 0; i < digits2000.length; i++)
    {
      command[pos] = digits2000[i];
      pos++;
    }
    for (int i = 0; i < digits1000.length; i++)
    {
      command[pos] = digits1000[i];
      pos++;
    }
    for (int i = 0; i < digits500.length; i++)
    {
      command[pos] = digits500[i];
      pos++;
    }
    for (int i = 0; i < digits100.length; i++)
    {
      command[pos] = digits100[i];
      pos++;
    }
    for (int i = 0; i < digits50.length; i++)
    {
      command[pos] = digits50[i];
      pos++;
    }
    for (int i = 0; i < digits10.length; i++)
    {
      command[pos] = digits10[i];
      pos++;
    }
    for (int i = 0; i < digits5.length; i++)
    {
      command[pos] = digits5[i];
      pos++;
    }
    for (int i = 0; i < digits1.length; i++)
    {
      command[pos] = digits1[i];
      pos++;
    }
    command[pos] = 3;
    command[(pos + 1)] = computeChecksum(command);
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      result = sendAndReceive(command, response);
    }
    return result;
  }

  /**
   * counts[0] stays "" unless the refresh succeeds, in which case it receives the cached text.
   */
  @Override
  public final int depositDataRead(String[] counts)
  {
    counts[0] = "";
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    synchronized (this.connection.commandLock)
    {
      result = refreshCounts();
      if (result == 0)
        counts[0] = this.depositCounts;
    }
    return result;
  }

  /**
   * Stops the workers in order, polling first, then the read and write flags, waiting up to 1 s
   * for each thread; an exception in that block skips its remaining steps. It then sends control
   * byte 32 while the link is alive, drops the connection only when it is no longer alive, and
   * always returns 0.
   */
  @Override
  public final int disconnect()
  {
    try
    {
      this.polling = false;
      if (this.pollThread != null)
        this.pollThread.join(1000L);
      this.readRunning = false;
      this.readThread.join(1000L);
      this.writeRunning = false;
      this.writeThread.join(1000L);
    }
    catch (Exception e)
    {
    }
    if (this.connection != null)
    {
      try
      {
        if (this.connection.isAlive())
          this.connection.sendControl((byte)32);
      }
      catch (Exception e)
      {
      }
      if (!this.connection.isAlive())
        this.connection = null;
    }
    this.ready = Boolean.valueOf(false);
    return 0;
  }

  /**
   * 43-byte frame with no mode byte: three-digit fields for 10000..1000 from 5, four-digit fields
   * for 500..1 from 17, then 3 at 41 and the checksum at 42.
   */
  @Override
  public final int dispenseCash(String counts)
  {
    CashDrawer drawer = new CashDrawer();
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    if (!drawer.setCounts(counts))
      return 1101;
    // A zero total or any count above 999 returns 1101.
    if ((drawer.totalCount() == 0) || (drawer.maxDenominationCount() > 999))
      return 1101;
    byte[] digits1 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(1)) }).getBytes();
    byte[] digits5 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(5)) }).getBytes();
    byte[] digits10 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(10)) }).getBytes();
    byte[] digits50 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(50)) }).getBytes();
    byte[] digits100 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(100)) }).getBytes();
    byte[] digits500 = String.format("%04d", new Object[] { Integer.valueOf(drawer.countOf(500)) }).getBytes();
    byte[] digits1000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(1000)) }).getBytes();
    byte[] digits2000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(2000)) }).getBytes();
    byte[] digits5000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(5000)) }).getBytes();
    byte[] digits10000 = String.format("%03d", new Object[] { Integer.valueOf(drawer.countOf(10000)) }).getBytes();
    byte[] command = new byte[43];
    command[0] = 2;
    command[1] = 17;
    command[2] = 53;
    command[3] = 50;
    command[4] = 52;
    int pos = 5;
    for (int i = 0; i < digits10000.length; i++)
    {
      command[pos] = digits10000[i];
      pos++;
    }
    for (int i = 0; i < digits5000.length; i++)
    {
      command[pos] = digits5000[i];
      pos++;
    }
    for (int i = 0; i < digits2000.length; i++)
    {
      command[pos] = digits2000[i];
      pos++;
    }
    for (int i = 0; i < digits1000.length; i++)
    {
      command[pos] = digits1000[i];
      pos++;
    }
    for (int i = 0; i < digits500.length; i++)
    {
      command[pos] = digits500[i];
      pos++;
    }
    for (int i = 0; i < digits100.length; i++)
    {
      command[pos] = digits100[i];
      pos++;
    }
    for (int i = 0; i < digits50.length; i++)
    {
      command[pos] = digits50[i];
      pos++;
    }
    for (int i = 0; i < digits10.length; i++)
    {
      command[pos] = digits10[i];
      pos++;
    }
    for (int i = 0; i < digits5.length; i++)
    {
      command[pos] = digits5[i];
      pos++;
    }
    for (int i = 0; i < digits1.length; i++)
    {
      command[pos] = digits1[i];
      pos++;
    }
    command[pos] = 3;
    command[(pos + 1)] = computeChecksum(command);
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      result = sendAndReceive(command, response);
    }
    return result;
  }

  @Override
  public final int dispenseCashOutside(String counts)
  {
    return 1101;
  }

  /**
   * The amount must be 0..999999 and is sent as six digits at 5..10, so 1234 becomes "001234";
   * byte 11 is 3 and byte 12 the checksum.
   */
  @Override
  public final int dispenseChange(int amount)
  {
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    if ((amount < 0) || (amount > 999999))
      return 1101;
    byte[] digits = String.format("%06d", new Object[] { Integer.valueOf(amount) }).getBytes();
    byte[] command = new byte[13];
    command[0] = 2;
    command[1] = 17;
    command[2] = 109;
    command[3] = 48;
    command[4] = 54;
    int pos = 5;
    for (int i = 0; i < digits.length; i++)
    {
      command[pos] = digits[i];
      pos++;
    }
    command[pos] = 3;
    command[(pos + 1)] = computeChecksum(command);
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      result = sendAndReceive(command, response);
    }
    return result;
  }

  @Override
  public final int dispenseChangeOutside(int amount)
  {
    return 1101;
  }

  @Override
  public final int endDeposit(int mode)
  {
    byte[] command = new byte[9];
    command[0] = 2;
    command[1] = 17;
    command[2] = 95;
    command[3] = 48;
    command[4] = 50;
    command[5] = 48;
    command[6] = 48;
    command[7] = 3;
    // Modes 1 and 2 produce the same bytes 62 62, and mode 3 gives 62 61; any other mode returns
    // 1101 before the ready check.
    switch (mode)
    {
    default:
      return 1101;
    case 2:
      command[5] = 62;
      command[6] = 62;
      break;
    case 3:
      command[5] = 62;
      command[6] = 61;
      break;
    case 1:
      command[5] = 62;
      command[6] = 62;
    }
    command[8] = computeChecksum(command);
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      // The send result is not checked. The deposit state is set to 2 and the counts are refreshed
      // regardless, and the refresh result is returned; with state 2, that refresh queues no
      // CountEvent.
      sendAndReceive(command, response);
      setDepositStatus(2);
      result = refreshCounts();
    }
    return result;
  }

  @Override
  public final int fixDeposit()
  {
    byte[] command = new byte[9];
    command[0] = 2;
    command[1] = 17;
    command[2] = 95;
    command[3] = 48;
    command[4] = 50;
    command[5] = 48;
    command[6] = 48;
    command[7] = 3;
    byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
    command[5] = 62;
    command[6] = 60;
    command[8] = computeChecksum(command);
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    synchronized (this.connection.commandLock)
    {
      result = sendAndReceive(command, response);
      // State 3 is kept by queryStatus while the device reports depositing, and because it is not
      // 2 the refresh that follows can queue a CountEvent.
      if (result == 0)
      {
        setDepositStatus(3);
        result = refreshCounts();
      }
    }
    return result;
  }

  @Override
  public final int getChangeSetting()
  {
    return this.changeSetting;
  }

  @Override
  public final int getDeviceFunction()
  {
    return this.lastStatus;
  }

  @Override
  public final int memoryClear(int mode)
  {
    return 1101;
  }

  @Override
  public final int openDrawer(int drawer)
  {
    return 1101;
  }

  @Override
  public final int pauseDeposit()
  {
    return 1101;
  }

  @Override
  public final int readCashCounts(String[] firstCounts, String[] secondCounts, boolean[] discrepancy)
  {
    // Outputs are cleared before the checks, so every refusal leaves them empty and false.
    firstCounts[0] = "";
    secondCounts[0] = "";
    discrepancy[0] = false;
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    synchronized (this.connection.commandLock)
    {
      result = readCashCountsFrame(firstCounts, secondCounts, discrepancy);
    }
    return result;
  }

  @Override
  public final int readDepositMode(int[] mode)
  {
    mode[0] = 0;
    return 1101;
  }

  @Override
  public final int reset()
  {
    // Unlike the other commands, reset skips checkDeviceState, so it is still sent while error 31
    // or a waiting cassette refuses the rest.
    byte[] command = { 2, 17, 48, 48, 48, 3, 34 };
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result;
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      result = sendAndReceive(command, response);
    }
    return result;
  }

  @Override
  public final int restartDeposit()
  {
    return 1101;
  }

  @Override
  public final int salesRegister(int amount)
  {
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    // Same 13-byte layout and 0..999999 range as dispenseChange, with command byte 115.
    if ((amount < 0) || (amount > 999999))
      return 1101;
    byte[] digits = String.format("%06d", new Object[] { Integer.valueOf(amount) }).getBytes();
    byte[] command = new byte[13];
    command[0] = 2;
    command[1] = 17;
    command[2] = 115;
    command[3] = 48;
    command[4] = 54;
    int pos = 5;
    for (int i = 0; i < digits.length; i++)
    {
      command[pos] = digits[i];
      pos++;
    }
    command[pos] = 3;
    command[(pos + 1)] = computeChecksum(command);
    synchronized (this.connection.commandLock)
    {
      byte[][] response = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 1, 0 });
      result = sendAndReceive(command, response);
    }
    return result;
  }

  /**
   * Any command other than a lone ENQ is sent exactly as given, so the caller must supply a
   * complete frame including its checksum.
   */
  @Override
  public final int sendCommand(byte[] command, byte[][] response)
  {
    response[0] = new byte[0];
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result;
    synchronized (this.connection.commandLock)
    {
      // a lone ENQ is answered with the device's single acknowledge byte
      if ((command.length == 1) && (command[0] == 5))
      {
        try
        {
          byte[] ack = new byte[1];
          result = sendEnquiry(ack);
          if (result != 0)
            return result;
          response[0] = new byte[] { ack[0] };
        }
        catch (Exception e)
        {
          // A port exception from sendEnquiry is reported as 1302.
          return 1302;
        }
      }
      else
      {
        result = sendAndReceive(command, response);
      }
    }
    return result;
  }

  @Override
  public final int setChangeSetting(int changeSetting)
  {
    // Stored without a range check; beginDeposit writes it as a six-digit field.
    this.changeSetting = changeSetting;
    return 0;
  }

  @Override
  public final int setDepositMode(int mode)
  {
    return 1101;
  }

  @Override
  public final int setDeviceFunction(int deviceFunction)
  {
    this.lastStatus = deviceFunction;
    return 0;
  }

  @Override
  public final int sswSet(int type, int number, int value)
  {
    return 1101;
  }

  @Override
  public final int supply()
  {
    return 1101;
  }

  @Override
  public final int supplyCounts(int mode, String[] counts)
  {
    counts[0] = "";
    return 1101;
  }

  @Override
  public final int timeSet(String time)
  {
    if (!this.ready.booleanValue())
      return 1003;
    if (this.powerState == 2002)
      return 1102;
    int result = checkDeviceState();
    if (result != 0)
      return result;
    // Ten characters gain "00" for seconds by falling through into case 12; any other length
    // returns 1101.
    switch (time.length())
    {
    default:
      return 1101;
    case 10:
      time = new StringBuilder(String.valueOf(time)).append("00").toString();
    case 12:
    }
    String timestamp;
    try
    {
      // Non-lenient parsing rejects out-of-range fields, such as month 13, with 1101.
      // SimpleDateFormat resolves the two-digit year relative to the current time before it is
      // rewritten with four digits for setDateTime.
      SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
      format.setLenient(false);
      Date date = format.parse(time);
      timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }
    catch (Exception e)
    {
      return 1101;
    }
    synchronized (this.connection.commandLock)
    {
      result = setDateTime(timestamp);
    }
    return result;
  }
}
