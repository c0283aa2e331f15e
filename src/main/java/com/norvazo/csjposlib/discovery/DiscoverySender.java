/*
 * Broadcasts the endPacket probe from every non-null socket to each address from
 * getBroadcastAddresses on port 22093, and repeats it every sendIntervalMs while sendLoopOn,
 * sockets and recvActive all hold. start blocks until sendReady becomes true, which happens after
 * a send or in finally when the thread exits. Any send error sets sendStatus to 2002, which start
 * returns, and the loop flags are cleared so that the receiver stops too.
 */
package com.norvazo.csjposlib.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

final class DiscoverySender implements Runnable
{
    private PrinterDiscovery discovery;

    DiscoverySender(PrinterDiscovery _discovery)
    {
        this.discovery = _discovery;
    }

    @Override
    public final void run() {
        this.discovery.sendStatus = 0;
        this.discovery.sendActive = true;
        // Cleared here so that start does not see a stale true from an earlier run.
        this.discovery.sendReady = false;

        int retryCount = this.discovery.remotePort;
        byte[] sendBuffer = PrinterDiscovery.endPacket;
        try
        {
            // Once the receiver finishes, recvActive is false, so sending ends with it.
            while ((this.discovery.sendLoopOn) && (this.discovery.sockets != null) && (this.discovery.recvActive))
            {
                 for (MulticastSocket s : this.discovery.sockets)
                 {
                    if (s == null) {
                        continue;
                    }
                    for (String broadcastAddress : PrinterDiscovery.getBroadcastAddresses())
                    {
                        InetSocketAddress address = new InetSocketAddress(broadcastAddress, 22093);
                        DatagramPacket packet = new DatagramPacket(sendBuffer, sendBuffer.length, address);
                        s.send(packet);
                        this.discovery.sendStatus = 0;
                        // This releases start's wait after the first successful send.
                        this.discovery.sendReady = true;
                    }
                }

                // Probes repeat every interval, 1200 ms by default; duplicate replies are filtered
                // by the receiver.
                Thread.sleep(this.discovery.sendIntervalMs);
            }
        }
        catch (InterruptedException e)
        {
            Log.e("IF1_ET01", "sendUDP InterruptedException:" + e.getMessage());
            // Interruption is reported as a send failure, like a socket error.
            this.discovery.sendStatus = 2002;
        }
        catch (SocketException e)
        {
            Log.e("IF1_ET01", "sendUDP SocketException:" + e.getMessage());
            this.discovery.sendStatus = 2002;
        }
        catch (IOException e)
        {
            Log.e("IF1_ET01", "sendUDP IOException:" + e.getMessage());
            this.discovery.sendStatus = 2002;
        }
        finally
        {
            // Set again so that start's polling loop ends even if no packet was sent.
            this.discovery.sendReady = true;
            this.discovery.recvLoopOn = false;
            this.discovery.sendLoopOn = false;
        }

        this.discovery.sendActive = false;
    }
}
