/*
 * Contract for something that has a name and the Context it uses.
 */
package app.ui;

public interface App {
    String getName();

    Context getContext();
}
