/*
 * Stand-in: reads a setting from the system properties, then the environment.
 */
package com.dradetor.client;

public final class Environment {
    private Environment() {
    }

    public static String getSystemPropertyOrEnvironment(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name);
        }
        return value == null ? defaultValue : value;
    }
}
