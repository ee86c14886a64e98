package org.talretra.rss;

/**
 * Logging.
 *
 * Wrapper to allow pluggable logging. Currently ignores its messages.
 */
class Log {
    /**
     * Discards every message, so debug calls have no effect.
     */
    static void debug(String message) {
    }
}
