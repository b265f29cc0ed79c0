package app.ui;

import org.json.JSONObject;
import org.json.JSONTokener;

/** A parsed JSON object. */
public final class Document extends JSONObject {
    public Document(final JSONTokener tokener) {
        super(tokener);
    }
}
