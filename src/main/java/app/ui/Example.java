package app.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Opens a window with both controls and, given a URL, prints its status code and body. */
public final class Example {
    public static void main(final String[] args) throws IOException {
        SwingUtilities.invokeLater(() -> {
            final var frame = new JFrame("app.ui example");
            final var slider = new TickSlider(0, 100, 50);
            slider.setMajorTickSpacing(25);
            frame.setLayout(new FlowLayout());
            frame.add(new FocusBorderPasswordField()).setPreferredSize(new Dimension(160, 28));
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
