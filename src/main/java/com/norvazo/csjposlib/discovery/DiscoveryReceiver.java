/*
 * Runs on its own thread, started by PrinterDiscovery.start, and collects printer replies from
 * each socket in discovery.sockets until the discovery timeout passes or a loop flag is cleared.
 * Each datagram of at least 188 bytes that passes matchesHeader is parsed into a PrinterInfo with
 * extractField and appended to foundPrinters, while foundAddresses keeps one entry per source IP.
 * All state lives in the shared PrinterDiscovery object: recvActive tells start and the sender
 * that receiving has begun, and recvStatus reports progress or failure. On exit it clears both
 * loop flags, so the sender stops as well.
 */
package com.norvazo.csjposlib.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

final class DiscoveryReceiver implements Runnable
{
    private PrinterDiscovery discovery;

    DiscoveryReceiver(PrinterDiscovery _discovery)
    {
        this.discovery = _discovery;
    }

    @Override
    public final void run() {
        // A status of 1 means running with no completed read pass yet; stop returns this value, so
        // stopping before any pass finishes yields 1.
        this.discovery.recvStatus = 1;
        // start polls this flag before it launches the sender, and the sender's loop only runs
        // while it is true.
        this.discovery.recvActive = true;
        // One buffer is reused for every packet, and a longer datagram is cut to 1024 bytes.
        byte[] buffer = new byte[1024];

        // Wait until receiving is enabled or the discovery has timed out.
        while (!this.discovery.recvLoopOn)
        {
            // startTimeMs stays 0 until start has launched the sender, so no timeout applies
            // before then; start sets recvLoopOn before starting this thread, so this wait is
            // normally skipped.
            if (this.discovery.startTimeMs != 0L)
            {
                if (System.currentTimeMillis() >= this.discovery.startTimeMs + this.discovery.timeoutSec * 1000) {
                    break;
                }
            }
        }

        try
        {
            while (this.discovery.recvLoopOn)
            {
                for (MulticastSocket s : this.discovery.sockets) {
                    // The starting value of -1 lets the inner loop run once; a receive that times
                    // out (socketTimeoutMs, 200 ms by default) leaves 0 and moves on to the next
                    // socket.
                    int recvLen = -1;
                    // Read from this socket until a receive times out.
                    while ((s != null) && (recvLen != 0)) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        // Reset before each receive so that a timeout, which sets nothing, ends
                        // the inner loop.
                        recvLen = 0;

                        try
                        {
                            s.receive(packet);
                            recvLen = packet.getLength();
                        }
                        catch (SocketTimeoutException e)
                        {
                        }

                        // Shorter datagrams are dropped without parsing.
                        if (recvLen >= 188) {
                            byte[] data = packet.getData();
                            if (!PrinterDiscovery.matchesHeader(data))
                            {
                                // Skips to the next receive on the same socket.
                                continue;
                            }
                            String srcAddr = packet.getAddress().getHostAddress();
                            // A printer answers each repeated probe, so later replies from an
                            // address already seen are ignored.
                            if ((!this.discovery.foundAddresses.isEmpty()) && (this.discovery.foundAddresses.contains(srcAddr))) continue;

                            this.discovery.foundAddresses.add(srcAddr);

                            PrinterInfo printerInfo = new PrinterInfo();
                            printerInfo.group = srcAddr;

                            // Each field is searched separately from just after the header, so the
                            // order of fields in the reply does not matter.
                            int offset = PrinterDiscovery.headerMagicLength;
                            printerInfo.model = PrinterDiscovery.extractField(data, offset, PrinterDiscovery.devKey, PrinterDiscovery.crlf);
                            printerInfo.firmware = PrinterDiscovery.extractField(data, offset, PrinterDiscovery.verKey, PrinterDiscovery.crlf);
                            String macField = PrinterDiscovery.extractField(data, offset, PrinterDiscovery.macKey, PrinterDiscovery.crlf);
                            if (macField != null)
                            {
                                StringBuffer mac = new StringBuffer(macField);

                                // Insert colons between the hex byte pairs of the MAC address.
                                for (int i = 2; (i <= 15) && (i < mac.length()); i += 3)
                                {
                                    mac.insert(i, ':');
                                }
                                // The formatted MAC is stored as both address and macAddress.
                                printerInfo.address = printerInfo.macAddress = mac.toString();
                            }
                            printerInfo.ip = PrinterDiscovery.extractField(data, offset, PrinterDiscovery.ipKey, PrinterDiscovery.crlf);
                            printerInfo.name = PrinterDiscovery.extractField(data, offset, PrinterDiscovery.hostNameKey, PrinterDiscovery.crlf);
                            printerInfo.serialNumber = PrinterDiscovery.extractField(data, offset, PrinterDiscovery.serialNumKey, PrinterDiscovery.crlf);
                            
                            // The socket's interface was chosen by setInterface in start, and its
                            // first IPv4 address is recorded as the interface the reply arrived
                            // on.
                            String[] interfaceAddresses = PrinterDiscovery.getInterfaceIpv4Addresses(s.getNetworkInterface());
                            if ((interfaceAddresses != null) && (!interfaceAddresses[0].isEmpty()))
                            {
                                printerInfo.interfaceAddress = interfaceAddresses[0];
                                String iAddr = printerInfo.interfaceAddress;
                            }

                            this.discovery.foundPrinters.add(printerInfo);
                        }

                    }

                    // A status of 0 means at least one socket finished a full read pass.
                    if (s != null)
                        this.discovery.recvStatus = 0;
                }

                // The timeout is checked once per pass over all sockets. Each pass takes at least
                // one receive timeout per socket.
                if (this.discovery.startTimeMs != 0L)
                {
                    if (System.currentTimeMillis() >= this.discovery.startTimeMs + this.discovery.timeoutSec * 1000) {
                        break;
                    }
                }
            }
        }
        catch (SocketException e)
        {
            Log.e("IF1_ET01", "recvUDP SocketException:" + e.getMessage());
            // A status of 2003 marks a receive failure, and stop returns it.
            this.discovery.recvStatus = 2003;
        }
        catch (IOException e)
        {
            Log.e("IF1_ET01", "recvUDP IOException:" + e.getMessage());
            this.discovery.recvStatus = 2003;
        }
        finally {
            // Clearing sendLoopOn as well makes the sender leave its loop after its current sleep.
            this.discovery.recvLoopOn = false;
            this.discovery.sendLoopOn = false;
        }

        // isRunning reports false once this and sendActive are both cleared.
        this.discovery.recvActive = false;
    }
}
