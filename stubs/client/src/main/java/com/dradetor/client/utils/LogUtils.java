/*
 * Stand-in: gives the root logger of Log4j a console appender with highlighted levels, in place of
 * the default one.
 */
package com.dradetor.client.utils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public final class LogUtils {
    private LogUtils() {
    }

    public static void addHighlightedConsoleLogger(Level level) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = context.getConfiguration();
        ConsoleAppender appender = ConsoleAppender.newBuilder()
                .setName("HighlightedConsole")
                .setLayout(PatternLayout.newBuilder().withConfiguration(configuration)
                        .withPattern("%d{HH:mm:ss.SSS} %highlight{%-5level} %logger{1} - %msg%n").build())
                .build();
        appender.start();
        configuration.addAppender(appender);
        LoggerConfig root = configuration.getRootLogger();
        root.getAppenders().keySet().forEach(root::removeAppender);
        root.addAppender(appender, level, null);
        root.setLevel(level);
        context.updateLoggers();
    }
}
