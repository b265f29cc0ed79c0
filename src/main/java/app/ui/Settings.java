/*
 * Declares a path-keyed settings contract with no implementation here: scalar and typed-list
 * getters, several yes-or-no queries about a path, navigation to child sections and the root, and
 * writes through setValue, putValue, withValues and mergeList. Callers depend only on these
 * signatures, so what a path looks like and how sections nest are left to implementations.
 */
package app.ui;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A settings section holding values by path. */
@Deprecated
public interface Settings {

    Settings copy();

    String getComment(String path);
    Node getNode();

    Map<String, Object> getValues(final boolean deep);

    Object getObject(String path);
    /**
     * The second argument is a fallback, as in getDoubleOr, getLongOr and the two-argument
     * getBoolean, getInt and getString, whereas getDouble and getLong take none.
     */
    Object getObjectOr(final String path, final Object def);

    List<?> mergeList(String path, List<?> with);
    List<?> getList(String path);

    boolean getBoolean(String path, boolean defIfUnset);
    List<Boolean> getBooleanList(String path);

    List<Byte> getByteList(String path);

    List<Character> getCharList(String path);

    List<Short> getShortList(String path);

    double getDouble(String path);
    double getDoubleOr(String path, double or);
    List<Double> getDoubleList(String path);

    List<Float> getFloatList(String path);

    int getInt(String path, int defIfUnset);
    List<Integer> getIntList(String path);

    long getLong(String path);
    long getLongOr(String path, long orDefaultTo);
    List<Long> getLongList(String path);

    String getString(String path, String or);
    List<String> getStringList(String path);

    boolean isNullValue(String path);

    int getSize(String path);
    boolean isFlagged(String path);
    boolean isDefault(String path);
    boolean isLocked(String path);
    boolean isSet(String path);
    boolean isPlain(String path);
    boolean isDefined(String path);
    boolean hasValue(String path);
    boolean isPresent(String path);
    boolean isLoaded(String path);

    Settings getSection(String path);
    Settings getChildSection(String path);
    Settings getRoot();

    String getName();
    String getPath();

    /**
     * Unlike setValue and putValue, which return nothing, this returns a Settings, so calls can be
     * chained.
     */
    Settings withValues(final String path, final Map<?, ?> values);

    void setValue(String path, Object value);
    void putValue(String path, Object value);

    /**
     * The deep flag has the same meaning as in getValues.
     */
    Set<String> getKeys(final boolean deep);

    List<Map<?, ?>> getMapList(String path);
}
