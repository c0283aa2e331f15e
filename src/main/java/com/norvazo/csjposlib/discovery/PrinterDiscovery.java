/*
 * Public entry point for finding network printers by UDP broadcast. start opens one
 * MulticastSocket per non-loopback local IPv4 address, then launches a DiscoveryReceiver and a
 * DiscoverySender thread that share this object's volatile flags, status codes, socket array and
 * result lists. Callers may set the timeout, then call start, poll isRunning, read results with
 * getPrinters or getFoundAddresses, and finally call stop, which joins both threads and closes the
 * sockets. Status values are 2000 before any run, 0 on success, 2002 for a send error and 2003 for
 * a receive error.
 */
package com.norvazo.csjposlib.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public final class PrinterDiscovery
{
    /**
     * Probe payload that the sender broadcasts.
     */
    static final byte[] endPacket = new byte[]{0x00,0x0D,(byte) 0xAC,0x00,0x0D,(byte) 0xAC,0x00,0x01,0x00,0x00,0x00,0x2A,0x45,0x4E,0x44,0x2A,0x20,0x3D,0x20,0x0D,0x0A};
    /**
     * matchesHeader compares a reply's leading bytes with this, and field parsing begins right
     * after it.
     */
    static final byte[] headerMagic = new byte[]{0x00,0x0D,(byte) 0xAC,0x00,0x0D,(byte) 0xAC,(byte) 0xFF,0x01,0x00,0x00,0x00};
    static final int headerMagicLength = headerMagic.length;
    
    /**
     * Terminator that ends each field value in extractField.
     */
    static final byte[] crlf = new byte[]{0x0D,0x0A};
    /**
     * The key arrays mark where each reply field starts; extractField returns the text between a
     * key and the next crlf.
     */
    static final byte[] devKey = new byte[]{0x44,0x45,0x56,0x20,0x3D,0x20};
    static final byte[] verKey = new byte[]{0x56,0x45,0x52,0x20,0x3D,0x20};
    static final byte[] macKey = new byte[]{0x4D,0x41,0x43,0x20,0x3D,0x20};
    
    static final byte[] ipKey = new byte[]{0x49,0x50,0x20,0x3D,0x20};
    static final byte[] hostNameKey = new byte[]{0x48,0x4F,0x53,0x54,0x5F,0x4E,0x41,0x4D,0x45,0x20,0x3D,0x20};
    static final byte[] serialNumKey = new byte[]{0x53,0x45,0x52,0x49,0x41,0x4C,0x5F,0x4E,0x55,0x4D,0x20,0x3D,0x20};
    
    /**
     * One socket per local IPv4 address; null until start and again after stop.
     */
    MulticastSocket[] sockets = null;
    
    private Thread sendThread;
    private Thread recvThread;
    
    int sendIntervalMs = 1200;
    
    /**
     * These flags are volatile because the caller's thread and both worker threads read and write
     * them.
     */
    volatile boolean recvLoopOn = false;
    volatile boolean recvActive = false;
    volatile boolean sendLoopOn = false;
    volatile boolean sendActive = false;
    volatile boolean sendReady = false;

    /**
     * The receiver stops once the current time reaches startTimeMs + timeoutSec * 1000; with the
     * default of 10 that is 10000 ms after start.
     */
    int timeoutSec = 10;
    
    /**
     * Bounds each blocking receive so that the receiver can move between sockets and check the
     * timeout.
     */
    private int socketTimeoutMs = 200;

    /**
     * A value of 0 means the timeout is not yet armed.
     */
    long startTimeMs;

    private int localPort;

    int remotePort;

    int recvStatus;
    int sendStatus;

    /**
     * The receiver thread fills these lists; start clears them.
     */
    ArrayList foundAddresses;
    ArrayList foundPrinters;

    public PrinterDiscovery()
    {
        this.sendIntervalMs = 1200;
        this.startTimeMs = 0L;
        this.localPort = 22093;
        this.remotePort = 22093;
        this.recvStatus=2000;
        this.sendStatus=2000;
        this.foundAddresses =new ArrayList();
        this.foundPrinters =new ArrayList();
    }

    /**
     * Nulling the array makes the next start open fresh sockets.
     */
    private void closeSockets()
    {
        if (sockets != null)
        {
            for (MulticastSocket socket : sockets)
            {
                if (socket != null) socket.close();
            }

            sockets = null;
        }
    }

    /**
     * A single limited-broadcast address, used both by start's setup send and by the sender.
     */
    static String[] getBroadcastAddresses()
    {
        String[] addresses = {
            "255.255.255.255"
        };
        return addresses;
    }

    /**
     * Walks every interface and collects the text form of each non-loopback IPv4 address. On a
     * SocketException it logs and returns whatever was gathered before the failure.
     */
    private static String[] getLocalIpv4Addresses()
    {
        final ArrayList foundAddresses = new ArrayList();

        try
        {
            Enumeration ifs;
            Enumeration addresses;

            for (ifs = NetworkInterface.getNetworkInterfaces(); ifs.hasMoreElements(); )
            {
                NetworkInterface iface = (NetworkInterface)ifs.nextElement();
                for (addresses = iface.getInetAddresses();  addresses.hasMoreElements(); )
                {
                    InetAddress address = (InetAddress)addresses.nextElement();

                    if (!address.isLoopbackAddress() && isIpv4(address.getHostAddress()))
                    {
                        String ip = address.getHostAddress();
                        foundAddresses.add(address.getHostAddress());
                    }
                }
            }
        }
        catch (SocketException e)
        {
            Log.e("getLocalIpv4Address", e.getMessage());
        }

        return (String[])foundAddresses.toArray(new String[0]);
    }

    /**
     * Same filter applied to one interface; any exception, including a null interface, is logged,
     * and a partial or empty array is returned.
     */
    public static String[] getInterfaceIpv4Addresses(NetworkInterface _interface)
    {
        final ArrayList foundAddresses = new ArrayList();

        try
        {
            Enumeration addresses;

            addresses = _interface.getInetAddresses(); InetAddress address;
            while (addresses.hasMoreElements())
            {
                address = (InetAddress)addresses.nextElement();

                if (!address.isLoopbackAddress() && isIpv4(address.getHostAddress()))
                {
                    String ip = address.getHostAddress();
                    foundAddresses.add(address.getHostAddress());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("getLocalIpv4Address", e.getMessage());
        }
        return (String[])foundAddresses.toArray(new String[0]);
    }

    /**
     * The 188-byte check is made on the array length, not on the received packet length.
     */
    static boolean matchesHeader(byte[] data) {
        if (data.length < 188)
        {
            return false;
        }
        for (int i = 0; i < headerMagic.length; i++)
        {
            if (headerMagic[i] != data[i]) return false;
        }
        return true;
    }

    // Returns the trimmed text between Key and the following endKey, searching from offset.
    static String extractField(byte[] data, int offset, byte[] Key, byte[] endKey) {
        boolean isFound = false;
        int startIndex = 0;
        int endIndex = 0;
        // Scans byte by byte for Key, then for endKey after it, and returns null if either is
        // missing. Example: key bytes followed by " X1 " and crlf give "X1". The bytes are decoded
        // with the platform default charset.
        for (int i = offset; i < data.length; i++) {
            if (!isFound) {
                for (int j = 0; j < Key.length; j++) {
                    if (i + Key.length > data.length) break;
                    if (data[i + j] != Key[j]) break;

                    if (j == Key.length - 1) {
                        // The value starts at the first byte after the key.
                        startIndex = i + Key.length;
                        isFound = true;
                    }
                }
            } else {
                for (int j = 0; j < endKey.length; j++) {
                    if (i + endKey.length > data.length) break;
                    if (data[i + j] != endKey[j]) break;

                    if (j == endKey.length - 1) {
                        endIndex = i;
                        return new String(data, startIndex, endIndex - startIndex).trim();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses the textual address and checks whether the result is an Inet4Address; any exception
     * gives false.
     */
    private static boolean isIpv4(String ip)
    {
        boolean retval = false;
        try
        {
            InetAddress inetAddress = InetAddress.getByName(ip);

            retval = Inet4Address.class.isInstance(inetAddress);
        }
        catch (Exception e) { }
        return retval;
    }

    /**
     * Both threads read this through the timeout check, so it should be set before start.
     */
    public final void setTimeoutSec(int _timeoutSec)
    {
        this.timeoutSec = _timeoutSec;
    }

    /**
     * Returns 0 when no local IPv4 address exists or socket setup throws, and otherwise the
     * sender's sendStatus once its first send has happened or it has exited.
     */
    public final int start()
    {
        this.foundAddresses.clear();
        this.foundPrinters.clear();

        try
        {
            // Sockets left open by an earlier start that was not followed by stop are reused
            // without being reconfigured.
            if ((this.sockets == null) || (this.sockets[0] == null)) {
                String[] localAddresses = getLocalIpv4Addresses();
                if (localAddresses.length == 0) {
                    return 0;
                }

                this.sockets = new MulticastSocket[localAddresses.length];
                int setSocketIdx = 0;

                for (String s : localAddresses)
                {
                    try
                    {
                        this.sockets[setSocketIdx] = new MulticastSocket(this.localPort);
                    }
                    catch (IOException e)
                    {
                        // If binding localPort fails, an unbound socket is used; the first send
                        // binds it to an ephemeral port.
                        this.sockets[setSocketIdx] = new MulticastSocket(null);
                    }
                    this.sockets[setSocketIdx].setReuseAddress(true);
                    this.sockets[setSocketIdx].setBroadcast(true);
                    this.sockets[setSocketIdx].setSoTimeout(this.socketTimeoutMs);
                    // Selects this address's interface for outgoing packets; the receiver later
                    // reads it back through getNetworkInterface.
                    this.sockets[setSocketIdx].setInterface(InetAddress.getByName(s));

                    // A one-byte packet is sent on each socket during setup, and an exception on
                    // any socket aborts start with 0.
                    InetSocketAddress a = new InetSocketAddress(getBroadcastAddresses()[0], 22093);
                    DatagramPacket packet = new DatagramPacket(new byte[1], 1, a);

                    this.sockets[setSocketIdx].send(packet);

                    setSocketIdx++;
                }
            }
        }
        catch (Exception e) {
            Log.e("IF1_ET01", "Socket:" + e.getMessage());
            return 0;
        }

        this.recvLoopOn = false;

        this.recvThread = new Thread(new DiscoveryReceiver(this));
        // Set before the thread starts so that the receiver's wait loop passes at once.
        this.recvLoopOn = true;

        this.recvThread.start();

        try
        {
            // This wait lets the receiver set recvActive. The sender's loop exits
            // immediately if recvActive is still false.
            while (!this.recvActive && this.recvThread.isAlive())
            {
                // The loop also ends if the receiver thread dies before setting recvActive.
                Thread.sleep(10L);
            }
        }
        catch (InterruptedException e)
        {
            Log.e("IF1_ET01", e.getMessage());
        }

        this.sendLoopOn = false;
        this.sendReady = false;

        this.sendThread = new Thread(new DiscoverySender(this));
        this.sendLoopOn = true;

        this.sendThread.start();

        // Setting the start time arms the timeout for both threads.
        this.startTimeMs = System.currentTimeMillis();

        // Blocks until the sender has sent once or has exited.
        while (!this.sendReady)
        {
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
                Log.e("IF1_ET01", e.getMessage());
            }
        }
        // After a send failure, the receiver is told to stop as well.
        if (this.sendStatus != 0)
        {
            this.recvLoopOn = false;
        }
        return this.sendStatus;
    }

    public final boolean isRunning() { return (this.recvActive) || (this.sendActive); }

    /**
     * Returns recvStatus as read before the joins: 0 after a completed pass, 1 if none completed,
     * 2003 on a receive error. Each join waits at most 2000 ms, and the active flags are then
     * cleared even if a thread is still alive.
     */
    public final int stop()
    {
        int retval = this.recvStatus;

        if (this.sendThread != null) {
            try
            {
                this.sendLoopOn = false;
                this.sendThread.join(2000L);
            }
            catch (InterruptedException e)
            {
                Log.e("IF1_ET01", "m_sendThred.join()" + e.getMessage());
            }
            finally {
                this.sendActive = false;
            }
        }

        if (this.recvThread != null) {
            try
            {
                this.recvLoopOn = false;
                this.recvThread.join(2000L);
            }
            catch (InterruptedException e)
            {
                Log.e("IF1_ET01", "m_recvThred.join():" + e.getMessage());
            }
            finally {
                this.recvActive = false;
            }
        }

        closeSockets();

        return retval;
    }

    /**
     * Returns a new array of the printers found so far, which is empty if none were found.
     */
    public final PrinterInfo[] getPrinters()
    {
        if ((this.foundPrinters == null) || (this.foundPrinters.size() == 0)) {
            return new PrinterInfo[0];
        }
        return (PrinterInfo[])this.foundPrinters.toArray(new PrinterInfo[0]);
    }

    /**
     * timeMs must have at least one element and receives an output value: 0 when addresses were
     * found, and otherwise 1500 if both statuses are 0 or 2000 if either is not.
     */
    public final String[] getFoundAddresses(int[] timeMs)
    {
        timeMs[0] = 0;

        if ((this.foundAddresses == null) || (this.foundAddresses.size() == 0)) {
            if ((this.sendStatus == 0) && (this.recvStatus == 0)) {
                timeMs[0] = 1500;
            }
            else {
                timeMs[0] = 2000;
            }

            return new String[0];
        }
        else
        {
            return (String[])this.foundAddresses.toArray(new String[0]);
        }
    }
}
