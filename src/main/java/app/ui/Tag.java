/*
 * Immutable record holding a single string value and nothing more.
 */
package app.ui;

public record Tag(String value) { }
