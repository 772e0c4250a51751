/*
 * Stand-in for the platform's exception: the message of an error code, filled with the arguments.
 */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args.length == 0 ? errorCode.getMessage() : MessageFormat.format(errorCode.getMessage(), args), cause);
    }
}
