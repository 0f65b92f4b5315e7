/*
 * Stand-in for the native GIF decoder of pl.droidsonroids.gif (android-gif-drawable), whose .so
 * cannot load on the JVM: a Robolectric shadow of its GifInfoHandle, registered for every run in
 * src/test/resources/robolectric.properties.
 */
package com.velverio.controller.shadows;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Loads no native library and decodes nothing: opening a resource fails with IOException, so
 * GifImageView falls back to showing the resource as a plain drawable, as ImageView does.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        throw new IOException("no native GIF decoder under Robolectric");
    }
}
