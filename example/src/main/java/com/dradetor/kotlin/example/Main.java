/*
 * Starts the application by passing GuiceApplication.run a lambda that turns on debug console
 * logging, registers this module, and enables classpath, annotation, method and field scanning on
 * the shared context config.
 */
package com.dradetor.kotlin.example;

import com.dradetor.client.IGuiceContext;
import com.dradetor.client.utils.LogUtils;
import com.dradetor.guicedinjection.GuiceApplication;

import org.apache.logging.log4j.Level;

/**
 * Java entrypoint that boots the application through
 * {@code GuiceApplication.run}.
 */
public final class Main {

    public static void main(String[] args) {
        GuiceApplication.run(() -> {
            LogUtils.addHighlightedConsoleLogger(Level.DEBUG);
            IGuiceContext.registerModule("com.dradetor.kotlin.example");

            // These are the same scanning flags Smoke sets before it calls inject, so both entry
            // points discover the same classes.
            IGuiceContext.instance().getConfig().setClasspathScanning(true)
                    .setAnnotationScanning(true)
                    .setMethodInfo(true)
                    .setFieldInfo(true);
        });
    }
}
