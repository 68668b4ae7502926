/*
 * Stand-in: the default IGuiceContext. The injector holds every IGuiceModule service and the call
 * scope; the scan lists the classes of the registered JPMS modules, as far as the config allows.
 */
package com.dradetor.client;

import com.dradetor.client.scopes.CallScope;
import com.dradetor.client.scopes.CallScoper;
import com.dradetor.client.services.IGuiceConfig;
import com.dradetor.client.services.lifecycle.IGuiceModule;
import com.dradetor.client.services.lifecycle.IGuicePostStartup;
import com.dradetor.client.services.lifecycle.IGuicePreDestroy;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.module.ModuleReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class GuiceContext implements IGuiceContext<GuiceContext> {
    static final Set<String> modules = ConcurrentHashMap.newKeySet();

    private final Config config = new Config();
    private final Promise<Void> loaded = Promise.promise();
    private volatile Injector injector;

    @Override
    public IGuiceConfig<?> getConfig() {
        return config;
    }

    @Override
    public Injector inject() {
        // Not locked once built: pre-destroy cleanup on other threads still asks for instances.
        if (injector == null) {
            synchronized (this) {
                if (injector == null) {
                    CallScoper scoper = new CallScoper();
                    List<Module> bindings = new ArrayList<>();
                    ServiceLoader.load(IGuiceModule.class).forEach(bindings::add);
                    bindings.add(binder -> {
                        binder.bindScope(CallScope.class, scoper);
                        binder.bind(CallScoper.class).toInstance(scoper);
                    });
                    injector = Guice.createInjector(bindings);
                    List<Future<?>> started = new ArrayList<>();
                    ServiceLoader.load(IGuicePostStartup.class).forEach(service -> started.add(service.postLoad(this)));
                    Future.all(started).<Void>mapEmpty().onComplete(loaded);
                }
            }
        }
        return injector;
    }

    @Override
    public Future<Void> getLoadingFinished() {
        return loaded.future();
    }

    @Override
    public void destroy() {
        if (injector != null) {
            List<IGuicePreDestroy<?>> services = new ArrayList<>();
            ServiceLoader.load(IGuicePreDestroy.class).forEach(services::add);
            services.sort(Comparator.comparing(IGuicePreDestroy::shutdownSortOrder));
            services.forEach(IGuicePreDestroy::onDestroy);
            injector = null;
        }
        contexts.remove("default", this);
    }

    @Override
    public Optional<Injector> existingInjector() {
        return Optional.ofNullable(injector);
    }

    @Override
    public List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        return scan().stream().filter(type -> type.isAnnotationPresent(annotation)).toList();
    }

    @Override
    public List<Method> annotatedMethods(Class<? extends Annotation> annotation) {
        if (!config.methodInfo) {
            return List.of();
        }
        return scan().stream().flatMap(type -> Arrays.stream(type.getDeclaredMethods()))
                .filter(method -> method.isAnnotationPresent(annotation)).toList();
    }

    /** The classes of the registered modules, read only with classpath and annotation scanning on. */
    private List<Class<?>> scan() {
        List<Class<?>> classes = new ArrayList<>();
        if (!config.classpathScanning || !config.annotationScanning) {
            return classes;
        }
        for (String name : modules) {
            java.lang.Module module = ModuleLayer.boot().findModule(name).orElseThrow();
            try (ModuleReader reader = ModuleLayer.boot().configuration().findModule(name).orElseThrow().reference().open()) {
                reader.list().filter(entry -> entry.endsWith(".class") && !entry.endsWith("module-info.class"))
                        .map(entry -> Class.forName(module, entry.substring(0, entry.length() - 6).replace('/', '.')))
                        .forEach(classes::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return classes;
    }

    /** The scan flags. */
    static final class Config implements IGuiceConfig<Config> {
        boolean classpathScanning;
        boolean annotationScanning;
        boolean methodInfo;

        @Override
        public Config setClasspathScanning(boolean on) {
            classpathScanning = on;
            return this;
        }

        @Override
        public Config setAnnotationScanning(boolean on) {
            annotationScanning = on;
            return this;
        }

        @Override
        public Config setMethodInfo(boolean on) {
            methodInfo = on;
            return this;
        }

        @Override
        public Config setFieldInfo(boolean on) {
            // The scan reads no fields, so this flag changes nothing here.
            return this;
        }
    }
}
