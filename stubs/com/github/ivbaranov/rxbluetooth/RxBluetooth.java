/*
 * Stand-in for RxBluetooth (com.github.ivbaranov:rxbluetooth2, not served by the registries reached).
 * Only the class itself: it is the receiver of BluetoothSocketKt.connectAsClientFix, and the app
 * calls none of its members.
 */
package com.github.ivbaranov.rxbluetooth;

public class RxBluetooth {
}
