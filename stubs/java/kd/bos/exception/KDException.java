// Stand-in for the host platform's runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(String.format(code.getMessage(), args), cause);
    }

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }
}
