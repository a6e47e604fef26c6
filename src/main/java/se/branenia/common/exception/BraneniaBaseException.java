package se.branenia.common.exception;

/**
 * Core Branenia Exception that all specific exceptions will extend from. Then the client can catch up with this to get the generik behavior.
 * 
 */
public class BraneniaBaseException extends Throwable {

    /** Serial version UID */
    private static final long serialVersionUID = -4660323874017588039L;

    /**
     * Never assigned by any constructor, so it stays null.
     */
    private String entity;
    private String message = "Branenia general error";
    private String sourceExceptionMessage = "Orignal exception unknown";
    private BraneniaExceptionCode exceptionCode;

    /**
     * The cause text keeps its default unless the three-argument constructor is used.
     */
    public BraneniaBaseException(String message, BraneniaExceptionCode exceptionCode) {
        this.message = message;
        this.exceptionCode = exceptionCode;
    }

    public BraneniaBaseException(String message, BraneniaExceptionCode exceptionCode, String sourceExceptionMessage) {

        this.message = message;
        this.exceptionCode = exceptionCode;
        this.sourceExceptionMessage = sourceExceptionMessage;
    }

    /**
     * The message keeps its default, so getMessage still returns a non-null text.
     */
    public BraneniaBaseException(BraneniaExceptionCode exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * Returns this class's own field, so the message is never passed to Throwable.
     */
    public String getMessage() {
        return this.message;
    }

    public BraneniaExceptionCode getExceptionCode() {
        return exceptionCode;
    }

    public String getSourceExceptionMessage() {

        return sourceExceptionMessage;
    }

}
