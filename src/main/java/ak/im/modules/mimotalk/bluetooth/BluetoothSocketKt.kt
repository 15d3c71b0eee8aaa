/*
 * Adds a client-connect call to RxBluetooth that wraps BluetoothSocketOnSubscribe in
 * Observable.create, so connecting runs anew on each subscription rather than at call time.
 */
package ak.im.modules.mimotalk.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.github.ivbaranov.rxbluetooth.RxBluetooth
import io.reactivex.Observable
import java.util.UUID

fun RxBluetooth.connectAsClientFix(bluetoothDevice: BluetoothDevice, uuid: UUID): Observable<BluetoothSocket> {
    return Observable.create(BluetoothSocketOnSubscribe(bluetoothDevice, uuid))
}
