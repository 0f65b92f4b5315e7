/*
 * Shares Bluetooth state through static fields, so every caller reads the values last written by
 * any other. There is no locking, so writes from different threads are not coordinated. The
 * connection flag, the selected MAC and the BTFunctions instance can be both read and written
 * here. The other fields can only be set through this class.
 */
package com.velverio.controller.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

/**
 * Static holder of the Bluetooth state shared by BTconnection, BTFunctions, Basic, ChatActivity
 * and ControllerActivity. isConnected is null while no connection state is known.
 */
public class BTClass {

    /**
     * A boxed Boolean with three states: null (unknown), true and false. Callers must check for
     * null before unboxing it.
     */
    private static Boolean isConnected;
    private static boolean isBT;
    private static String spinnerMac;
    private static Context con;
    private static String BTaddress;
    private static BTFunctions btFunctions;
    private static BluetoothDevice btdevice;
    private static BluetoothSocket btSocket;

    public static Boolean getIsConnected() {
        return isConnected;
    }

    /**
     * Accepts null, which returns the state to unknown.
     */
    public static void setIsConnected(Boolean isConnected) {
        BTClass.isConnected = isConnected;
    }

    public static void setIsBT(boolean isBT) {
        BTClass.isBT = isBT;
    }

    public static String getSpinnerMac() {
        return spinnerMac;
    }

    public static void setSpinnerMac(String spinnerMac) {
        BTClass.spinnerMac = spinnerMac;
    }

    public static void setCon(Context con) {
        BTClass.con = con;
    }

    public static void setBTaddress(String BTaddress) {
        BTClass.BTaddress = BTaddress;
    }

    public static BTFunctions getBtFunctions() {
        return btFunctions;
    }

    /**
     * The shared BTFunctions that the screens get back through getBtFunctions. Setting a new one
     * replaces it for every reader.
     */
    public static void setBtFunctions(BTFunctions btFunctions) {
        BTClass.btFunctions = btFunctions;
    }

    public static void setBtdevice(BluetoothDevice btdevice) {
        BTClass.btdevice = btdevice;
    }

    public static void setBtSocket(BluetoothSocket btSocket) {
        BTClass.btSocket = btSocket;
    }
}
