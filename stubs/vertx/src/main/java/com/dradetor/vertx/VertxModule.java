/*
 * Stand-in: binds a new Vert.x in each injector, has each scanned @VertxEventDefinition method
 * consume its address on the instance from the injector, and closes Vert.x at destroy, after
 * KotlinShutdown.
 */
package com.dradetor.vertx;

import com.dradetor.client.IGuiceContext;
import com.dradetor.client.services.lifecycle.IGuiceModule;
import com.dradetor.client.services.lifecycle.IGuicePostStartup;
import com.dradetor.client.services.lifecycle.IGuicePreDestroy;
import com.google.inject.AbstractModule;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class VertxModule extends AbstractModule
        implements IGuiceModule<VertxModule>, IGuicePostStartup, IGuicePreDestroy<VertxModule> {

    @Override
    protected void configure() {
        bind(Vertx.class).toInstance(Vertx.vertx());
    }

    @Override
    public Future<?> postLoad(IGuiceContext<?> context) {
        Vertx vertx = context.inject().getInstance(Vertx.class);
        List<Future<Void>> registered = new ArrayList<>();
        for (Method method : context.annotatedMethods(VertxEventDefinition.class)) {
            Object target = context.inject().getInstance(method.getDeclaringClass());
            String address = method.getAnnotation(VertxEventDefinition.class).value();
            registered.add(vertx.eventBus().consumer(address, message -> call(target, method, message.body())
                    .onSuccess(message::reply)
                    .onFailure(failure -> message.fail(500, failure.getMessage()))).completion());
        }
        return Future.all(registered);
    }

    /** Invokes the method; a returned Future, or the plain value, or the failure settles the result. */
    public static Future<Object> call(Object target, Method method, Object... arguments) {
        try {
            Object result = method.invoke(target, arguments);
            return result instanceof Future<?> future ? future.map(value -> value) : Future.succeededFuture(result);
        } catch (ReflectiveOperationException e) {
            return Future.failedFuture(e instanceof InvocationTargetException thrown ? thrown.getCause() : e);
        }
    }

    @Override
    public void onDestroy() {
        IGuiceContext.instance().existingInjector().ifPresent(injector -> injector.getInstance(Vertx.class).close().await());
    }

    @Override
    public Integer shutdownSortOrder() {
        return Integer.MAX_VALUE - 1000;
    }
}
