package com.velverio.controller.usb;

/**
 * Handed to USBController by its caller, which hears from it about the state of the USB link.
 */
public interface IUsbConnectionHandler {

    void onErrorLooperRunningAlready();

    void onDeviceNotFound();

    void onUsbStopped();
}
