package app.ui;

/** A middle, suffix or prefix part of a CompositeKey. */
public record Segment(String value) { }
