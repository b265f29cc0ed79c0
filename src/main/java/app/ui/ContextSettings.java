package app.ui;

public final class ContextSettings {
    /** Joins a storage's name and a key in messages. */
    public final String separator = ".";
}
