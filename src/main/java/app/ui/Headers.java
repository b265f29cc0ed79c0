package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Ordered header name and value pairs; names compare without case. */
public final class Headers {
    private final List<Map.Entry<String, String>> entries = new ArrayList<>();

    public void add(final String name, final String value) {
        entries.add(Map.entry(name, value));
    }

    /** Replaces every value of that name with this one. */
    public void set(final String name, final String value) {
        entries.removeIf(entry -> entry.getKey().equalsIgnoreCase(name));
        add(name, value);
    }

    /** The first value of that name, or null. */
    public String getHeader(final String name) {
        for (final var entry : entries) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public List<Map.Entry<String, String>> getEntries() {
        return entries;
    }
}
