/*
 * Contract for a Bluetooth devices screen: it gives its host activity, takes each found device and
 * marks one connected.
 */
package ak.im.modules.mimotalk.bluetooth

import ak.im.ui.activity.IBaseActivity
import ak.im.ui.view.BaseView
import android.bluetooth.BluetoothDevice

interface BluetoothDevicesView : BaseView {
    fun getIBaseActivity(): IBaseActivity

    fun addDevices(device: BluetoothDevice)

    fun setConnectedItem(device: BluetoothDevice)
}
