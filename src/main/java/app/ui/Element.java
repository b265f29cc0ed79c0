/*
 * JSON array type produced when a parsed body starts with '['.
 */
package app.ui;

import org.json.JSONArray;
import org.json.JSONTokener;

public final class Element extends JSONArray {
    public Element(final JSONTokener tokener) {
        super(tokener);
    }
}
