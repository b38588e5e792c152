/*
 * Holds one entry's priority, length, key and code arrays, enabled flag and label, all as public
 * mutable fields.
 */
package data;

public final class DayEntry {
    public int priority;
    public int length;
    public int[] keys;
    public int[] codes;
    public boolean enabled;
    public String label;

    public DayEntry(int priority, int[] keys, int[] codes, int length, boolean enabled, String label) {
        this.priority = priority;
        this.length = length;
        this.keys = keys;
        this.codes = codes;
        this.enabled = enabled;
        this.label = label;
    }
}
