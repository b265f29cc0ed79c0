/*
 * Turns on antialiasing for the given graphics, which must be a Graphics2D or the cast fails.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class Painter {
    public static void paint(final Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    private Painter() { }
}
