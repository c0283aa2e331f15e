/*
 * Implements a Bluetooth RFCOMM printer port on top of BasePort. openPort resolves a
 * BluetoothDevice from the bonded printers and connects a socket, writeBytes sends data in
 * 1024-byte blocks, and the read methods serve bytes from a SlidingBuffer that fillBuffer tops up
 * from the socket's input stream. The device and socket fields are shared state, so openPort must
 * run before writing or filling, which throw IllegalStateException while socket is null. closePort
 * releases the socket and empties the buffer but keeps the resolved device, so a later openPort
 * reconnects without searching again. Failures are logged through Logger before they are thrown.
 */
package app.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Range
import app.discovery.BluetoothDiscoveryManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger
import device.util.SlidingBuffer
import device.util.TextUtils
import java.io.IOException
import java.util.UUID

class BluetoothConnection(identifier: String) : BasePort(identifier) {

    companion object{
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    var device: BluetoothDevice? = null

    var socket: BluetoothSocket? = null

    val buffer: SlidingBuffer<Byte> = SlidingBuffer()


    override fun writeBytes(data: List<Byte>, timeout: Int) {
        val start = System.currentTimeMillis()

        // This check sits outside the try, so a missing socket surfaces as IllegalStateException
        // rather than the write failure below.
        val socket = this.socket ?: throw IllegalStateException()

        var blockSize = 1024

        try{
            var offset = 0

            val bytes = data.toByteArray()

            while(offset < data.size){
                val remaining = data.size - offset

                // The last block shrinks to what remains, so 2500 bytes go out as 1024, 1024 and
                // 452.
                if(remaining < blockSize)
                    blockSize = remaining

                socket.outputStream.write(bytes,offset,blockSize)

                Logger.createLogRecord(this).log {
                    Logger.formatWrite(bytes.toList().subList(offset, offset + blockSize))
                }

                offset += blockSize

                val elapsed = if(start >= 0L) System.currentTimeMillis() - start else 0L

                // Elapsed time is checked only after a whole block has gone out, and this
                // exception is caught below and rethrown as the generic write failure.
                if(elapsed.toInt() > timeout)
                    throw StarIO10Exception("")
            }
        }
        catch(e: Exception){
            val exception = StarIO10CommunicationException("Write failed.")
            Logger.createLogRecord(this).log { Logger.formatError(exception) }
            throw exception
        }
    }

    override fun openPort(timeout: Int) {
        val device = this.device
            ?: run{
                // This runs only when no device is cached from an earlier open. A bonded printer
                // matches the special first-device marker, an address once both sides are
                // normalized, or a name compared with the normalized identifier.
                val normalized = TextUtils.normalize(identifier)

                // The special identifier accepts the first bonded device
                BluetoothDiscoveryManager.filter.listBondedPrinters().find{
                    "FirstFoundDevice__DefinedByStar" == identifier ||
                            normalized == TextUtils.normalize(it.address) ||
                            normalized == (it.name ?: "")
                }
            }
            ?: run{
                val exception = StarIO10NotFoundException("Device not found.")
                Logger.createLogRecord(this).log { Logger.formatError(exception) }
                throw exception
            }

        this.device = device

        var socket: BluetoothSocket

        val start = System.currentTimeMillis()

        // Each attempt creates a fresh socket and retries every 10 ms. With a timeout of 3000, a
        // failure at 2990 ms elapsed retries, while one after 3000 ms throws Open failed.
        while(true){
            try{
                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)

                socket.connect()

                break
            }
            catch (e: Exception){
                val elapsed = if(start >= 0L) System.currentTimeMillis() - start else 0L

                if(timeout < elapsed){
                    val exception = StarIO10CommunicationException("Open failed.")
                    Logger.createLogRecord(this).log { Logger.formatError(exception) }
                    throw exception
                }
            }

            Thread.sleep(10)
        }

        this.socket = socket
    }

    override val portNames: List<String> get() {
        val items = mutableListOf(identifier)

        device?.also{
            items.add(it.name)
            items.add(TextUtils.normalize(it.address))
        }

        return items
    }

    override fun checkConnection() {
        val adapter = BluetoothAdapter.getDefaultAdapter()

        if(adapter == null || adapter.state != BluetoothAdapter.STATE_ON){
            val exception = StarIO10IllegalHostDeviceStateException(
                "Bluetooth unavailable.",
                StarIO10ErrorCode.BluetoothUnavailable
            )
            Logger.createLogRecord(this).log { Logger.formatError(exception) }
            throw exception
        }
    }

    override fun readBytes(count: Int): List<Byte> {
        if(buffer.available() < count)
            fillBuffer()

        val bytes = buffer.read(count)

        // Of the read methods, only this one moves buffer.offset itself; readRange and
        // readAvailableBytes leave it unchanged.
        buffer.offset += bytes.count()

        return bytes.toList()
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        // fillBuffer runs at most once and takes only what has already arrived, so the buffer may
        // still hold fewer bytes than requested.
        if(buffer.available() < range.upper)
            fillBuffer()

        return buffer.takeRange(range).toList()
    }

    override val interfaceType: InterfaceType get() = InterfaceType.Bluetooth

    override fun readAvailableBytes(count: Int): List<Byte> {
        if(buffer.available() < count)
            fillBuffer()

        return buffer.read(count).toList()
    }

    override fun closePort() {
        try{
            socket?.outputStream?.close()
            socket?.inputStream?.close()
            socket?.close()
        }catch (e: IOException){

        }
        finally {
            // Clearing socket and buffer lets the next openPort start clean, while device stays
            // set and is reused.
            socket = null

            buffer.clear()
        }
    }

    fun fillBuffer(){
        val socket = this.socket ?: throw IllegalStateException()

        try{
            val blockSize = 10 * 1024

            val bytes = ByteArray(blockSize)

            // Reading only when bytes are reported available keeps this call from blocking, and at
            // most 10240 bytes are taken per call.
            if(1 <= socket.inputStream.available()) {
                val count = socket.inputStream.read(bytes, 0, blockSize)

                // A negative count means end of stream, so nothing is added.
                if(0 <= count){
                    val data = bytes.toList().subList(0, count)

                    buffer.addAll(data)

                    Logger.createLogRecord(this).log { Logger.formatReceived(data) }
                }
            }
        }catch(e: IOException){

        }
    }
}
