/*
 * Stand-in for the platform's logger interface.
 */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String message, Throwable throwable);

    void error(String format, Object... args);

    void error(Throwable throwable);
}
