package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.MatteBorder;

import org.junit.jupiter.api.Test;

class SwingControlsTest {

    @Test
    void passwordFieldStartsInTheUnfocusedColour() {
        final var field = new FocusBorderPasswordField();
        assertEquals(Palette.mutedTeal, field.getForeground());
        assertEquals(Palette.mutedTeal, field.getCaretColor());
        assertEquals(Palette.mutedTeal, ((MatteBorder) field.getBorder()).getMatteColor());
    }

    @Test
    void tickLabelsAlwaysLabelTheMinimum() {
        final var slider = new TickSlider(0, 100, 50);
        final var labels = slider.createTickLabels(30, 10);
        assertEquals("0", ((JLabel) labels.get(0)).getText());
        assertTrue(labels.containsKey(40));
    }

    @Test
    void paintsTheTrackInTheBackgroundColourAndRefusesVertical() {
        final var slider = new TickSlider(0, 100, 100);
        slider.setSize(200, 40);
        final var image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
        slider.paint(image.getGraphics());
        boolean found = false;
        for (int y = 0; y < 40 && !found; y++) {
            found = image.getRGB(30, y) == Palette.warmYellowDim.getRGB();
        }
        assertTrue(found);

        slider.setOrientation(JSlider.VERTICAL);
        assertThrows(UnsupportedOperationException.class, () -> slider.paint(image.getGraphics()));
    }
}
