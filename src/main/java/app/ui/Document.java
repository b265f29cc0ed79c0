/*
 * JSON object type produced when a parsed body starts with '{'.
 */
package app.ui;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class Document extends JSONObject {
    public Document(final JSONTokener tokener) {
        super(tokener);
    }
}
