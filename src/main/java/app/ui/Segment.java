/*
 * Immutable record that carries one string value and nothing else.
 */
package app.ui;

public record Segment(String value) { }
