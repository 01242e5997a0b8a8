// Replacement for the jProwl client (not served by any registry here).
package net.sourceforge.prowl.exception;

public class ProwlException extends Exception {
    public ProwlException(String message) {
        super(message);
    }
}
