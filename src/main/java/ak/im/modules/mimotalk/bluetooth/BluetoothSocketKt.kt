package ak.im.modules.mimotalk.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.github.ivbaranov.rxbluetooth.RxBluetooth as H
import io.reactivex.Observable as A
import java.util.UUID

/**
 * Builds the socket stream from BluetoothSocketOnSubscribe for the given device and UUID.
 */
fun H.connectAsClientFix(bluetoothDevice: BluetoothDevice, uuid: UUID): A<BluetoothSocket> {
    return A.create(BluetoothSocketOnSubscribe(bluetoothDevice, uuid))
}
