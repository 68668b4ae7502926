/*
 * Stand-in: adds a console appender with highlighted levels to the root logger of Log4j.
 */
package com.dradetor.client.utils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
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
        configuration.getRootLogger().addAppender(appender, level, null);
        configuration.getRootLogger().setLevel(level);
        context.updateLoggers();
    }
}
