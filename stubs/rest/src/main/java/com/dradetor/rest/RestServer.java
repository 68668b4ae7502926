/*
 * Stand-in: serves each scanned @Path class, instance from the injector, on a Vert.x HTTP server at
 * HTTP_HOST and HTTP_PORT, which every VertxHttpServerConfigurator gets before it listens. Bodies
 * are written by the shared JSON mapper; a failure answers 500 and no matching route 404.
 */
package com.dradetor.rest;

import com.dradetor.client.Environment;
import com.dradetor.client.IGuiceContext;
import com.dradetor.client.services.lifecycle.IGuicePostStartup;
import com.dradetor.modules.services.jsonrepresentation.IJsonRepresentation;
import com.dradetor.vertx.VertxModule;
import com.dradetor.vertx.web.spi.VertxHttpServerConfigurator;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.HttpServerRequest;
import jakarta.ws.rs.HttpMethod;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import org.apache.logging.log4j.LogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public final class RestServer implements IGuicePostStartup {
    private record Route(String httpMethod, String[] template, Object resource, Method method, String produces) {
        /** The method's arguments when the request matches this route, else null. */
        Object[] arguments(HttpServerRequest request, String[] path) {
            if (!httpMethod.equals(request.method().name()) || path.length != template.length) {
                return null;
            }
            Map<String, String> parameters = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (template[i].startsWith("{") && !path[i].isEmpty()) {
                    parameters.put(template[i].substring(1, template[i].length() - 1), path[i]);
                } else if (!template[i].equals(path[i])) {
                    return null;
                }
            }
            return Arrays.stream(method.getParameters()).map(parameter -> parameter.getAnnotation(PathParam.class))
                    .map(pathParam -> pathParam == null ? null : parameters.get(pathParam.value())).toArray();
        }
    }

    @Override
    public Future<?> postLoad(IGuiceContext<?> context) {
        List<Route> routes = new ArrayList<>();
        for (Class<?> type : context.annotatedClasses(Path.class)) {
            Object resource = context.inject().getInstance(type);
            for (Method method : type.getMethods()) {
                Arrays.stream(method.getAnnotations()).map(a -> a.annotationType().getAnnotation(HttpMethod.class))
                        .filter(httpMethod -> httpMethod != null).findFirst().ifPresent(httpMethod -> {
                            Path path = method.getAnnotation(Path.class);
                            Produces produces = method.isAnnotationPresent(Produces.class)
                                    ? method.getAnnotation(Produces.class) : type.getAnnotation(Produces.class);
                            String template = type.getAnnotation(Path.class).value() + (path == null ? "" : path.value());
                            routes.add(new Route(httpMethod.value(), template.replace("//", "/").split("/", -1), resource, method,
                                    produces == null ? "application/json" : produces.value()[0]));
                        });
            }
        }
        HttpServer server = context.inject().getInstance(Vertx.class).createHttpServer(new HttpServerOptions()
                        .setHost(Environment.getSystemPropertyOrEnvironment("HTTP_HOST", "0.0.0.0"))
                        .setPort(Integer.parseInt(Environment.getSystemPropertyOrEnvironment("HTTP_PORT", "8080"))))
                .requestHandler(request -> handle(routes, request));
        for (VertxHttpServerConfigurator configurator : ServiceLoader.load(VertxHttpServerConfigurator.class)) {
            server = configurator.builder(server);
        }
        return server.listen().onSuccess(listening ->
                LogManager.getLogger(RestServer.class).info("HTTP server listening on port {}", listening.actualPort()));
    }

    private static void handle(List<Route> routes, HttpServerRequest request) {
        String[] path = request.path().split("/", -1);
        for (Route route : routes) {
            Object[] arguments = route.arguments(request, path);
            if (arguments != null) {
                VertxModule.call(route.resource(), route.method(), arguments)
                        .map(IJsonRepresentation.getObjectMapper()::writeValueAsString)
                        .onSuccess(body -> request.response().putHeader("Content-Type", route.produces()).end(body))
                        .onFailure(failure -> request.response().setStatusCode(500).end(String.valueOf(failure.getMessage())));
                return;
            }
        }
        request.response().setStatusCode(404).end();
    }
}
