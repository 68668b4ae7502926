/*
 * Stand-in: the Guice scope of @CallScope. A call's objects live in the local data of the Vert.x
 * context that it runs on, so they survive a suspension, and calls on duplicated contexts of one
 * event loop stay apart. Entering again nests; the scope ends at the matching last exit.
 */
package com.dradetor.client.scopes;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;
import io.vertx.core.Vertx;
import io.vertx.core.internal.ContextInternal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CallScoper implements Scope {
    private static final class Call {
        int depth;
        final Map<Key<?>, Object> objects = new ConcurrentHashMap<>();
    }

    public void enter() {
        Map<Object, Object> data = localData();
        ((Call) data.computeIfAbsent(this, key -> new Call())).depth++;
    }

    public void exit() {
        Map<Object, Object> data = localData();
        Call call = (Call) data.get(this);
        if (call == null) {
            throw new IllegalStateException("No call scope to exit");
        }
        if (--call.depth == 0) {
            data.remove(this);
        }
    }

    public boolean isStartedScope() {
        ContextInternal context = (ContextInternal) Vertx.currentContext();
        return context != null && context.localContextData().containsKey(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Provider<T> scope(Key<T> key, Provider<T> unscoped) {
        return () -> {
            Call call = (Call) localData().get(this);
            if (call == null) {
                throw new OutOfScopeException("No call scope is started for " + key);
            }
            Object object = call.objects.get(key);
            if (object == null) {
                object = unscoped.get();
                call.objects.put(key, object);
            }
            return (T) object;
        };
    }

    private static Map<Object, Object> localData() {
        ContextInternal context = (ContextInternal) Vertx.currentContext();
        if (context == null) {
            throw new OutOfScopeException("A call scope needs a Vert.x context");
        }
        return context.localContextData();
    }
}
