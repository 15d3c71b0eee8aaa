/*
 * Shows Bluetooth devices in a list and connects the one tapped. onCreate wires the adapter's tap
 * and discovery listeners, registers foundReceiver for discovery results and, once permissions are
 * granted, adds the bonded devices; both paths feed addDevices. A tap first offers the address to
 * the key manager. Only when the key manager declines is a serial-port socket opened off the main
 * thread, handed to the satellite manager, and satellite mode switched on. The receiver registered
 * in onCreate is unregistered in onDestroy.
 */
package ak.im.modules.mimotalk.bluetooth

import ak.im.R
import ak.im.modules.mimotalk.MimoTalkManager
import ak.im.modules.mimotalk.MimotalkHelper
import ak.im.sdk.manager.AKeyManager
import ak.im.ui.activity.OldActivity
import ak.im.utils.Logger

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ivbaranov.rxbluetooth.RxBluetooth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID

/**
 * The Bluetooth devices: the paired ones, and those found nearby after "find more devices". A tap
 * connects one: a bound ABKey is handed to the key manager, any other device is linked as the
 * Beidou satellite terminal.
 */
class BluetoothDevicesActivity : OldActivity(), BluetoothDevicesView {
    private lateinit var adapter: BluetoothDevicesAdapter
    private val bluetooth: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    private val foundReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a device extra is ignored.
            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { addDevices(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_devices)
        adapter = BluetoothDevicesAdapter(this)
        adapter.deviceOnClickListener = View.OnClickListener { connect(it.tag as BluetoothDevice) }
        // Devices found by this discovery arrive through foundReceiver, not here.
        adapter.discoveryOnClickListener = View.OnClickListener { bluetooth?.startDiscovery() }
        val list = findViewById<RecyclerView>(R.id.devicesRV)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        registerReceiver(foundReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        // From API 31 the connect and scan permissions are runtime ones and are requested; on
        // older versions the array is empty. Bonded devices are listed only when the result is
        // granted.
        val wanted = if (Build.VERSION.SDK_INT >= 31) arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN) else arrayOf()
        iBaseActivity.rxPermissions.request(*wanted).subscribe { granted ->
            if (granted) bluetooth?.bondedDevices?.forEach { addDevices(it) }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(foundReceiver)
        super.onDestroy()
    }

    override fun addDevices(device: BluetoothDevice) {
        adapter.insertOneItem(device)
    }

    override fun setConnectedItem(device: BluetoothDevice) {
        adapter.setConnectedSuccess(device)
    }

    private fun connect(device: BluetoothDevice) {
        // True means the address is a bound ABKey that the key manager linked, so no socket is
        // opened and satellite mode stays as it is.
        if (AKeyManager.getInstance().connectABKey(this, device.address)) {
            setConnectedItem(device)
            return
        }
        // The blocking connect runs on the io scheduler, and results come back on the main thread,
        // where the list and toast are updated.
        RxBluetooth().connectAsClientFix(device, SERIAL_PORT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ socket ->
                    MimoTalkManager.obtainInstance().attachSatelliteLink(socket)
                    MimotalkHelper.setBDSMode(true)
                    setConnectedItem(device)
                }, { e ->
                    Logger.w(TAG, "connect ${device.address} failed:${e.message}")
                    // On failure satellite mode is left unchanged.
                    iBaseActivity.showToast(R.string.bluetooth_connect_failed)
                })
    }

    companion object {
        private const val TAG = "BluetoothDevicesActivity"
        /**
         * The standard Bluetooth Serial Port Profile UUID.
         */
        private val SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
