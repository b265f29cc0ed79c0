/*
 * A horizontal slider with a custom BasicSliderUI that draws a thin track and a round thumb in the
 * background color, draws ticks in the foreground color and suppresses the focus outline. The
 * constructor installs the UI, then sets the colors, transparency, and the painting of ticks and
 * labels. createTickLabels builds a label table that also labels the minimum value.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public final class TickSlider extends JSlider {

    /** Standard labels plus one label for the minimum value, styled like the slider. */
    public Hashtable createTickLabels(final int min, final int max) {
        // createStandardLabels treats its first argument as the label increment and its second as
        // the start value, so min and max are passed in those roles.
        final var tickLabels = super.createStandardLabels(min, max);
        final var label = new JLabel(emptyText() + getMinimum());
        label.setFont(getFont());
        label.setForeground(getForeground());
        // Keyed by the minimum, this replaces any standard label already there, so the minimum
        // always carries this styled label.
        tickLabels.put(getMinimum(), label);
        return tickLabels;
    }

    private static String emptyText() { return new String(); }

    public TickSlider(final int min, final int max, final int value) {
        super(min, max, value);
        setUI(new BasicSliderUI(this) {
            @Override
            public void paintThumb(final Graphics g) {
                final var knobBounds = thumbRect;
                final var w = knobBounds.width;
                final var h = knobBounds.height;
                // Moving the origin to the thumb corner lets the 15 by 15 oval from getThumbSize
                // be drawn at 0,0 after Painter.paint runs.
                g.translate(knobBounds.x, knobBounds.y);
                Painter.paint(g);
                g.setColor(getBackground());
                g.fillOval(0, 0, w, h);
            }

            @Override
            public void paintTrack(final Graphics g) {
                final var trackBounds = trackRect;
                // Only horizontal sliders are supported.
                if (slider.getOrientation() != HORIZONTAL) {
                    throw new UnsupportedOperationException();
                }
                final int direction = 1;
                // With direction 1 the bar is 2 pixels high, starting one row above the middle: a
                // 20-pixel-high track gives cy 9 and fills rows 9 and 10.
                final int cy = (trackBounds.height / 2) - direction;
                final int cw = trackBounds.width;
                final int ch = direction * 2;
                g.translate(trackBounds.x, trackBounds.y);
                g.setColor(getBackground());
                g.fillRect(0, cy, cw, ch);
                // Undoing the translation restores the origin for the painting that follows.
                g.translate(-trackBounds.x, -trackBounds.y);
            }

            @Override
            public void paintFocus(final Graphics g) { }

            @Override
            protected Dimension getThumbSize() { return new Dimension(0xF, 0xF); }

            @Override
            protected void paintMinorTickForHorizSlider(final Graphics g, final Rectangle tickBounds, final int x) {
                // Setting the foreground here means every minor tick is drawn in the slider's
                // foreground color.
                g.setColor(getForeground());
                super.paintMinorTickForHorizSlider(g, tickBounds, x);
            }

            @Override
            protected void paintMajorTickForHorizSlider(final Graphics g, final Rectangle tickBounds, final int x) {
                g.setColor(getForeground());
                super.paintMajorTickForHorizSlider(g, tickBounds, x);
            }
        });
        setBackground(Palette.warmYellowDim);
        setForeground(Palette.whiteBorder);
        // With no opaque fill, the background color shows only in the track and thumb painting
        // above.
        setOpaque(false);
        setPaintLabels(true);
        setPaintTicks(true);
    }
}
