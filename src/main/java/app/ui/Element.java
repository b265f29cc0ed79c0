package app.ui;

import org.json.JSONArray;
import org.json.JSONTokener;

/** A parsed JSON array. */
public final class Element extends JSONArray {
    public Element(final JSONTokener tokener) {
        super(tokener);
    }
}
