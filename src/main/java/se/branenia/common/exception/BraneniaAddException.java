package se.branenia.common.exception;

/**
 * Subclasses BraneniaBaseException, so it is a checked throwable that callers must catch or declare.
 */
public class BraneniaAddException extends BraneniaBaseException {

    /** Serial version UID */
    private static final long serialVersionUID = -3966671894630404904L;

    public BraneniaAddException(String message, BraneniaExceptionCode exceptionCode) {
        super(message, exceptionCode);
    }

}
