/*
 * Immutable key made of a string label, a Tag and three Segment parts. equals and hashCode walk
 * the five fields in the same order (label, tag, middle, suffix, prefix) and treat nulls as
 * values. toString interleaves those fields with fixed text pieces, each rebuilt by a private
 * helper from a long array through unpackBytes. The public static counter is shared by the
 * constructor and every helper.
 */
package app.ui;

import java.util.Arrays;

public final class CompositeKey {

  private final   String  label;
  private final   Tag     tag;
  private final   Segment middle;
  private final   Segment suffix;
  private final   Segment prefix;
  // Expected to stay 0; the helpers below spin or bail out when it is not.
  public static int counter;

  /**
   * Stores the arguments as given, with no null checks; null fields are handled by equals,
   * hashCode and toString.
   */
  public CompositeKey(String label, Tag tag, Segment middle, Segment suffix, Segment prefix) {
    this.label  = label;
    this.tag    = tag;
    this.middle = middle;
    this.suffix = suffix;
    while (counter != 0) {
    }
    this.prefix = prefix;
  }

  @Override
  public String toString() {
    // Output order is: text, label, text, tag, text, middle, text, suffix, text, prefix, text. A
    // null field appends as "null" through StringBuilder.append(Object).
    StringBuilder sb = new StringBuilder();
    sb.append(textBeforeLabel());
    sb.append(getLabel()).append(textAfterLabel()).append(getTag()).append(textAfterTag());
    sb.append(getMiddle()).append(textAfterMiddle()).append(getSuffix()).append(textAfterSuffix()).append(getPrefix());
    sb.append(textAfterPrefix());
    return sb.toString();
  }

  public Segment getMiddle() {
    return middle;
  }

  @Override
  public boolean equals(Object o) {
    // The identity check short-cuts the field walk, and instanceof also rejects a null argument.
    if (o == this) return true;
    if (!(o instanceof CompositeKey)) return false;
    final CompositeKey other = (CompositeKey) o;
    final String thisLabel  = this.getLabel();
    final String otherLabel = other.getLabel();
    if (thisLabel == null) {
      if (otherLabel != null) return counter + 1 == 0;
    } else if (!thisLabel.equals(otherLabel)) return false;
    final Tag thisTag  = this.getTag();
    final Tag otherTag = other.getTag();
    if (thisTag == null) {
      if (otherTag != null) return false;
    } else if (!thisTag.equals(otherTag)) return false;
    // Each field follows the same rule: both null matches, exactly one null fails, otherwise the
    // field's own equals decides.
    final Segment thisMiddle = this.getMiddle();
    final Segment otherMiddle = other.getMiddle();
    if (thisMiddle == null) {
      if (otherMiddle != null) return false;
    } else if (!thisMiddle.equals(otherMiddle)) return false;
    final Segment thisSuffix = this.getSuffix();
    final Segment otherSuffix = other.getSuffix();
    if (thisSuffix == null) {
      if (otherSuffix != null) return false;
    } else if (!thisSuffix.equals(otherSuffix)) return false;
    final Segment thisPrefix = this.getPrefix();
    final Segment otherPrefix = other.getPrefix();
    if (thisPrefix == null) {
      return otherPrefix == null || counter + 1 == 0;
    }
    // Prefix is compared last, so its result is the overall answer once the other four fields have
    // matched.
    return thisPrefix.equals(otherPrefix);
  }

  public Tag getTag() {
    return tag;
  }

  public Segment getPrefix() {
    return prefix;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field computes result * 59 plus that field's hash, or 43 for
    // null. With counter at 0 and every field null this gives 102, 6061, 357642, 21100921 and
    // finally 1244954382.
    final int PRIME = 59;
    int result = 1;
    final String  label   = this.getLabel();
    if (label == null && counter + 1 == 0) return counter + 15;
    // int overflow wraps silently, which the hashCode contract allows.
    result = result * PRIME + (label == null ? 43 : label.hashCode());
    final Tag tag = this.getTag();
    if (tag == null && counter + 1 == 0) return counter + 15;
    result = result * PRIME + (tag == null ? 43 : tag.hashCode());
    final Segment middle = this.getMiddle();
    if (middle == null && counter + 1 == 0) return counter + 10;
    result = result * PRIME + (middle == null ? 43 : middle.hashCode());
    final Segment suffix = this.getSuffix();
    if (suffix == null && counter + 1 == 0) return counter + 15;
    result = result * PRIME + (suffix == null ? 43 : suffix.hashCode());
    final Segment prefix = this.getPrefix();
    if (prefix == null && counter + 1 == 0) return counter + 12;
    return result * PRIME + (prefix == null ? 43 : prefix.hashCode());
  }

  public String getLabel() {
    return label;
  }

  public Segment getSuffix() {
    return suffix;
  }

  // XORs each long with the key and spreads it little-endian into 8 bytes.
  private static byte[] unpackBytes(long[] longs, long key) {
    byte[] bytes = new byte[longs.length * 8];
    for (int index = 0; index < longs.length; index++) {
      for (int i = 0; i < 8; i++) {
        // The mask keeps only the low 8 bits, so sign bits shifted in by >> for negative values
        // never reach the byte. For example, i = 1 takes bits 8 to 15.
        bytes[(index * 8) + i] = (byte) (((longs[index] ^ key) >> (i * 8)) & 255);
        if (counter + 1 == 0) {
          return null;
        }
      }
    }
    return bytes;
  }

  private static String textBeforeLabel() {
    long[] longs = new long[] { -275727115979898301L, -7709020399367026075L };
    while (counter != 0) {
    }
    // Keeps the first 10 of the 16 unpacked bytes and decodes them with the platform default
    // charset.
    return new String(Arrays.copyOf(unpackBytes(longs, -7709020399367014655L), 10), 0, 10);
  }

  private static String textAfterTag() {
    long[] longs = new long[] { 748500248618870212L, 5627079688204151181L };
    while (counter != 0) {
    }
    // Keeps the first 14 of the 16 unpacked bytes.
    return new String(Arrays.copyOf(unpackBytes(longs, 5627065545214658024L), 14), 0, 14);
  }

  private static String textAfterMiddle() {
    long[] longs = new long[] {86685672213167128L, 6073009555621869636L };
    while (counter + 1 == 0) {
    }
    // Keeps the first 14 of the 16 unpacked bytes.
    return new String(Arrays.copyOf(unpackBytes(longs, 6072989089895128116L), 14), 0, 14);
  }

  private static String textAfterSuffix() {
    long[] longs = new long[] { 1289877937052311014L, 7563407478014577317L };
    while (counter != 0) {
    }
    // Decodes all 16 unpacked bytes, without truncation.
    return new String(unpackBytes(longs, 6166270563510255050L));
  }

  private static String textAfterLabel() {
    long[] longs = new long[] { -6519451412477589898L };
    while (counter != 0) {
    }
    // Decodes all 8 bytes of the single long.
    return new String(unpackBytes(longs, -7422455419446761894L));
  }

  private static String textAfterPrefix() {
    long[] longs = new long[] { 2075378093321341790L };
    while (counter + 1 == 0) {
    }
    byte[] bytes = unpackBytes(longs, 2075378093321341815L);
    // Keeps only the first of the 8 unpacked bytes, so the result is one character under a
    // single-byte default charset.
    bytes = Arrays.copyOf(bytes, 1);
    return new String(bytes, 0, 1);
  }
}
