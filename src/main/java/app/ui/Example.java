/*
 * Demo entry point that shows a password field and a slider in a window and, given a URL argument,
 * also fetches it and prints the status and body.
 */
package app.ui;

import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Example {
    public static void main(final String[] args) throws IOException {
        // The Swing components are built on the event dispatch thread, while the fetch below runs
        // on the main thread at the same time.
        SwingUtilities.invokeLater(() -> {
            final var frame = new JFrame("app.ui example");
            final var field = new FocusBorderPasswordField();
            final var slider = new TickSlider(0, 100, 50);
            field.setColumns(12);
            slider.setMajorTickSpacing(25);
            frame.setLayout(new FlowLayout());
            frame.add(field);
            frame.add(slider);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
        if (args.length > 0) {
            final var connection = HttpConnection.fromUrl(args[0]);
            System.out.println(connection.getResponse().getStatusCode());
            System.out.println(connection.bodyAsText());
        }
    }
}
