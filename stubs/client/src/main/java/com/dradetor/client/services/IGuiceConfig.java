/*
 * Stand-in: the fluent scan settings of a Guice context.
 */
package com.dradetor.client.services;

public interface IGuiceConfig<J extends IGuiceConfig<J>> {
    J setClasspathScanning(boolean on);

    J setAnnotationScanning(boolean on);

    J setMethodInfo(boolean on);

    J setFieldInfo(boolean on);
}
