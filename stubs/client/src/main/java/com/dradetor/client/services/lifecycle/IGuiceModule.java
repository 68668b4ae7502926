/*
 * Stand-in: a Guice module service that every context's injector installs.
 */
package com.dradetor.client.services.lifecycle;

import com.google.inject.Module;

public interface IGuiceModule<J extends IGuiceModule<J>> extends Module {
}
