/*
 * Stand-in: runs the configurer, starts the default context and destroys it when the JVM exits
 * (Ctrl-C or a TERM signal). Vert.x's threads keep the process serving until then.
 */
package com.dradetor.guicedinjection;

import com.dradetor.client.IGuiceContext;

public final class GuiceApplication {
    private GuiceApplication() {
    }

    public static void run(Runnable configurer) {
        configurer.run();
        IGuiceContext<?> context = IGuiceContext.instance();
        Runtime.getRuntime().addShutdownHook(new Thread(context::destroy));
        try {
            context.inject();
            context.getLoadingFinished().await();
        } catch (RuntimeException e) {
            // A start that fails closes Vert.x, so the process can end.
            context.destroy();
            throw e;
        }
    }
}
