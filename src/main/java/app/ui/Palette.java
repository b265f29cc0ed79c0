/*
 * Shared colour constants; the Swing tests check mutedTeal and warmYellowDim against the controls'
 * colours and paint.
 */
package app.ui;

import java.awt.Color;

public final class Palette {
    public static final Color whiteOutline = new Color(255, 255, 255);
    public static final Color mutedTeal = new Color(95, 145, 140);
    public static final Color warmYellowDim = new Color(200, 170, 80);
    public static final Color whiteBorder = new Color(245, 245, 245);

    private Palette() { }
}
