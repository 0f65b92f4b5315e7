/*
 * Stand-in for com.physicaloid.lib.usb.driver.uart.ReadLisener of the Physicaloid USB serial
 * library, which no package registry here serves. Only what UsbTerminalActivity calls.
 */
package com.physicaloid.lib.usb.driver.uart;

/**
 * Told by Physicaloid, on its reader thread, how many bytes have arrived; Physicaloid.read hands
 * them over.
 */
public interface ReadLisener {
    void onRead(int size);
}
