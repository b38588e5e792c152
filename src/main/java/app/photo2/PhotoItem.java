/*
 * Describes one media folder. Ordering, equals and hashCode all go by name alone, so two items
 * with the same name but different path, dateTaken or count are equal.
 */
package app.photo2;

import app.util.CursorUtils;

public final class PhotoItem implements Comparable {
    public final String path;
    public final String name;   // 相册(文件夹)名称
    public final String dateTaken;
    public final int count;

    public PhotoItem(String path, String name, String dateTaken, int count) {
        this.path = path;
        this.name = name;
        this.dateTaken = dateTaken;
        this.count = count;
    }

    public int compareByName(PhotoItem item) {
        return this.name.compareTo(item.name);
    }

    @Override
    public int compareTo(Object another) {
        return compareByName((PhotoItem) another);
    }

    @Override
    public boolean equals(Object obj) {
        return CursorUtils.equalsNullSafe(name, ((PhotoItem) obj).name);
    }

    @Override
    public int hashCode() {
        // Needs a non-null name; equal names give equal hashes, matching equals.
        return name.hashCode();
    }
}
