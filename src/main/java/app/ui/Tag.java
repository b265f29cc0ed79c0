package app.ui;

/** The tag part of a CompositeKey. */
public record Tag(String value) { }
