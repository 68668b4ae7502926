/*
 * Stand-in for the framework's Guice context: the default context by name, the injector it builds,
 * the future of its startup, its destruction, and the scan of the registered modules.
 */
package com.dradetor.client;

import com.dradetor.client.services.IGuiceConfig;
import com.google.inject.Injector;
import io.vertx.core.Future;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public interface IGuiceContext<J extends IGuiceContext<J>> {
    /** The contexts by name; instance() keeps its own under "default" until it is destroyed. */
    Map<String, IGuiceContext<?>> contexts = new ConcurrentHashMap<>();

    static IGuiceContext<?> instance() {
        return contexts.computeIfAbsent("default", name -> new GuiceContext());
    }

    /** Adds a JPMS module whose classes the scan reads. */
    static void registerModule(String moduleName) {
        GuiceContext.modules.add(moduleName);
    }

    static <T> T get(Class<T> type) {
        return instance().inject().getInstance(type);
    }

    IGuiceConfig<?> getConfig();

    /** Builds the injector once and starts the IGuicePostStartup services. */
    Injector inject();

    /** Completes once every IGuicePostStartup service has started. */
    Future<Void> getLoadingFinished();

    /** Runs the IGuicePreDestroy services in ascending shutdownSortOrder. */
    void destroy();

    Optional<Injector> existingInjector();

    /** The scanned classes that carry the annotation. */
    List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation);

    /** The methods of the scanned classes that carry the annotation. */
    List<Method> annotatedMethods(Class<? extends Annotation> annotation);
}
