/*
 * Backs a RecyclerView list of Bluetooth devices, with one extra row at the bottom that starts
 * discovery. Devices are kept in insertion order in a set, and a list beside it holds each
 * device's connected flag at the same index. Inserting, connection changes and binding all find a
 * device's row through that shared index. Click handlers are read from the public listener fields
 * at bind time, so they should be assigned before rows are bound.
 */
package ak.im.modules.mimotalk.bluetooth

import ak.im.R
import ak.im.utils.Logger
import ak.extension.ViewUtils
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_bluetooth_device.*

class BluetoothDevicesAdapter(private val mContext: Context) : RecyclerView.Adapter<BluetoothDevicesAdapter.ViewHolder>() {
    // mutableSetOf keeps insertion order, so a device's iteration index is also its row position,
    // and duplicates are rejected.
    private val devicesSet = mutableSetOf<BluetoothDevice>()
    // Entry i is the connected flag of the i-th device in devicesSet, so both must grow and clear
    // together.
    private val connectedStateList = mutableListOf<Boolean>()
    var deviceOnClickListener: View.OnClickListener? = null
    var discoveryOnClickListener: View.OnClickListener? = null
    var deviceLongClickListener: View.OnLongClickListener? = null
    // Remembered here so setDisconnectedSuccess can find the row without being passed the device.
    var connectedDevice: BluetoothDevice? = null

    private fun setConnectedItem(viewHolder: ViewHolder?, connected: Boolean) {
        if (viewHolder != null) {
            if (connected) {
                viewHolder.mDeviceName?.setTextColor(ContextCompat.getColor(mContext, R.color.green_68))
                //show connected icon
                ViewUtils.visible(viewHolder.mIVConnected)
            } else {
                viewHolder.mDeviceName?.setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))
                //hide connected icon
                ViewUtils.gone(viewHolder.mIVConnected)
            }
        }
    }

    fun clearData() {
        devicesSet.clear()
        connectedStateList.clear()
        notifyDataSetChanged()
    }

    // With no devices the count is 1, which is only the discovery row.
    override fun getItemCount(): Int {
        Logger.i("BluetoothDevicesAdapter", "check blue tooth count:${devicesSet.size + 1}")
        //add discovery device item on the bottom
        return devicesSet.size + 1
    }

    fun insertOneItem(bluetoothDevice: BluetoothDevice) {
        // add returns false for a device already present, so a duplicate changes nothing and sends
        // no notification.
        val insertResult = devicesSet.add(bluetoothDevice)

        val position = devicesSet.size - 1
        if (insertResult) {
            connectedStateList.add(false)
            notifyItemInserted(position)
        }
    }

    fun setConnectedSuccess(bluetoothDevice: BluetoothDevice) {
        // indexOf walks the set in order, and a device that was never inserted gives -1 and is
        // ignored.
        val position = devicesSet.indexOf(bluetoothDevice)
        if (position == -1) {
            return
        }
        connectedDevice = bluetoothDevice
        connectedStateList[position] = true
        notifyItemChanged(position)
    }

    fun setDisconnectedSuccess() {
        // If no device has been marked connected, indexOf(null) gives -1 and nothing changes.
        val position = devicesSet.indexOf(connectedDevice)
        if (position == -1) {
            return
        }
        connectedStateList[position] = false
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Logger.i("BluetoothDevicesAdapter", "check current position:$position")
        // Positions past the last device are the discovery row, so with three devices position 3
        // is that row.
        if (position >= devicesSet.size) {
            holder.mDeviceName?.text = holder.mDeviceName?.context?.getString(R.string.find_more_bluetooth_device)
            setConnectedItem(holder, false)
            // Recycled views may still hold a device tag and long-click listener from an earlier
            // bind, so both are reset here.
            holder.itemView?.tag = null
            holder.itemView?.setOnClickListener(discoveryOnClickListener)
            holder.itemView?.setOnLongClickListener(null)
        } else {
            // A set has no index access, so it is copied to a list on every bind to pick the
            // device at this position.
            val tempList = mutableListOf<BluetoothDevice>().apply {
                addAll(devicesSet)
            }
            val btDevice = tempList[position]
            holder.mDeviceName?.apply {
                // Falls back to the hardware address when the device reports no name.
                text = btDevice.name ?: btDevice.address
            }
            setConnectedItem(holder, connectedStateList[position])
            // Shared listeners receive only the View, so the device is stored in its tag.
            holder.itemView?.tag = btDevice
            holder.itemView?.setOnClickListener(deviceOnClickListener)
            holder.itemView?.setOnLongClickListener(deviceLongClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_device, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }

    companion object {
    }
}
