/*
 * Stand-in for the platform's logger factory: hands on to java.util.logging, filling "{}"
 * placeholders in turn.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                logger.info(fill(format, args));
            }

            @Override
            public void warn(String format, Object... args) {
                logger.warning(fill(format, args));
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }

            /** A last argument that is a Throwable is logged with the message. */
            @Override
            public void error(String format, Object... args) {
                Object last = args.length == 0 ? null : args[args.length - 1];
                logger.log(Level.SEVERE, fill(format, args), last instanceof Throwable ? (Throwable) last : null);
            }

            @Override
            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, throwable.getMessage(), throwable);
            }
        };
    }

    private static String fill(String format, Object... args) {
        String message = format;
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return message;
    }
}
