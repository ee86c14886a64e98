package org.talretra.util;

/**
 * An unchecked exception that carries a checked one as its cause.
 */
public class NestedException extends RuntimeException {
    
    static final long serialVersionUID = -1L;
    
    public NestedException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Lets a checked exception pass through code that cannot declare it.
     */
    public static NestedException wrap(Throwable cause) {
        return new NestedException(cause);
    }
}
