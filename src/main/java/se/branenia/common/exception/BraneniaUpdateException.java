package se.branenia.common.exception;

/**
 * When update fails.
 * 
 */
public class BraneniaUpdateException extends BraneniaBaseException {

    /** Serial version UID */
    private static final long serialVersionUID = 5588633394663750648L;

    /**
     * Checked, like every BraneniaBaseException subclass.
     */
    public BraneniaUpdateException(String message, BraneniaExceptionCode exceptionCode) {
        super(message, exceptionCode);
    }

}
