/*
 * Bundles settings, a formatter built only from TraceFormatter's defaults, and a factory that
 * turns failure messages into IllegalArgumentException.
 */
package app.ui;

public final class Context {
    private final ContextSettings settings = new ContextSettings();
    private final TraceFormatter messageFormatter = new TraceFormatter() { };
    private final ExceptionFactory exceptionFactory = IllegalArgumentException::new;

    public ContextSettings getSettings() {
        return settings;
    }

    public TraceFormatter getMessageFormatter() {
        return messageFormatter;
    }

    public ExceptionFactory getExceptionFactory() {
        return exceptionFactory;
    }
}
