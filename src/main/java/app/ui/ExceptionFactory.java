/*
 * Turns a message into an unchecked exception for callers to throw.
 */
package app.ui;

@FunctionalInterface
public interface ExceptionFactory {
    RuntimeException create(String message);
}
