/*
 * Checks the Swing controls' colours, tick labels and painting against Palette constants.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.MatteBorder;

import org.junit.jupiter.api.Test;

class SwingControlsTest {

    @Test
    void passwordFieldStartsInTheUnfocusedColour() {
        final var field = new FocusBorderPasswordField();
        // Text, caret and matte border all start in mutedTeal before any focus change.
        assertEquals(Palette.mutedTeal, field.getForeground());
        assertEquals(Palette.mutedTeal, field.getCaretColor());
        assertEquals(Palette.mutedTeal, ((MatteBorder) field.getBorder()).getMatteColor());
    }

    @Test
    void tickLabelsAlwaysLabelTheMinimum() {
        // Labels start at 30 in steps of 10, yet the minimum 0 is labelled too, and 40 follows
        // from the step.
        final var labels = new TickSlider(0, 100, 50).createTickLabels(30, 10);
        assertEquals("0", ((JLabel) labels.get(0)).getText());
        assertTrue(labels.containsKey(40));
    }

    @Test
    void paintsTheTrackInTheBackgroundColourAndRefusesVertical() {
        final var slider = new TickSlider(0, 100, 100);
        slider.setSize(200, 40);
        final var image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
        slider.paint(image.getGraphics());
        // Reads the single pixel column at x=30 across the full 40-pixel height.
        final int[] column = image.getRGB(30, 0, 1, 40, null, 0, 1);
        assertTrue(Arrays.stream(column).anyMatch(rgb -> rgb == Palette.warmYellowDim.getRGB()));
        slider.setOrientation(JSlider.VERTICAL);
        // Vertical orientation is refused when painting.
        assertThrows(UnsupportedOperationException.class, () -> slider.paint(image.getGraphics()));
    }
}
