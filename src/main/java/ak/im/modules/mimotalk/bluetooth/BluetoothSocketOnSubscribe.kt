package ak.im.modules.mimotalk.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException
import java.util.UUID

/**
 * Opens an RFCOMM client socket to the device's service uuid and emits it once connected. The
 * socket is closed if connecting fails or the subscriber goes away before it is handed over.
 */
class BluetoothSocketOnSubscribe(private val device: BluetoothDevice, private val uuid: UUID) : ObservableOnSubscribe<BluetoothSocket> {
    override fun subscribe(emitter: ObservableEmitter<BluetoothSocket>) {
        var socket: BluetoothSocket? = null
        try {
            socket = device.createRfcommSocketToServiceRecord(uuid)
            // blocks until connected or failed
            socket.connect()
            if (emitter.isDisposed) {
                socket.close()
                return
            }
            emitter.onNext(socket)
            emitter.onComplete()
        } catch (e: IOException) {
            try {
                socket?.close()
            } catch (closeError: IOException) {
                e.addSuppressed(closeError)
            }
            emitter.tryOnError(e)
        }
    }
}
