/*
 * Stand-in: a service that starts once a context's injector is built; its future tells when it has.
 */
package com.dradetor.client.services.lifecycle;

import com.dradetor.client.IGuiceContext;
import io.vertx.core.Future;

public interface IGuicePostStartup {
    Future<?> postLoad(IGuiceContext<?> context);
}
