/*
 * Keeps header fields in arrival order, allowing repeated names and matching names
 * case-insensitively.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Headers {
    private final List<Map.Entry<String, String>> entries = new ArrayList<>();

    public void add(final String name, final String value) {
        entries.add(Map.entry(name, value));
    }

    public void set(final String name, final String value) {
        // Drops every same-named entry, so the new value ends up alone and last in order.
        entries.removeIf(entry -> entry.getKey().equalsIgnoreCase(name));
        add(name, value);
    }

    public String getHeader(final String name) {
        return entries.stream().filter(entry -> entry.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    /**
     * Hands out the backing list itself.
     */
    public List<Map.Entry<String, String>> getEntries() {
        return entries;
    }
}
