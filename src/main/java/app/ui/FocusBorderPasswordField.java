/*
 * A masked password field with no painted background, whose text, caret and bottom underline
 * switch between two Palette colours depending on whether it owns keyboard focus. A focus listener
 * recolours it on every gain and loss, and the constructor also colours it once so it has a border
 * before any focus event arrives.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPasswordField;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

public final class FocusBorderPasswordField extends JPasswordField {
    public static void refreshOnFocus(FocusBorderPasswordField field) {
        field.updateBorderColor();
    }

    public FocusBorderPasswordField() {
        setEchoChar('*');
        setOpaque(false);
        setUI(new BasicPasswordFieldUI());
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                refreshOnFocus(FocusBorderPasswordField.this);
            }

            @Override
            public void focusLost(FocusEvent e) {
                refreshOnFocus(FocusBorderPasswordField.this);
            }
        });
        updateBorderColor();
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        setCaretColor(fg);
    }

    // Text, caret and underline take the focus-dependent colour
    private void updateBorderColor() {
        Color color = isFocusOwner() ? Palette.whiteOutline : Palette.mutedTeal;
        setForeground(color);
        // The border reads back the colour just set through setForeground; the single 2 gives a
        // bottom-only underline two pixels thick.
        setBorder(new MatteBorder(0, 0, 2, 0, getForeground()));
    }
}
