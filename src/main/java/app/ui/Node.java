package app.ui;

/** The node behind a Settings section. */
public interface Node { }
