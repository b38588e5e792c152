/*
 * Orders File objects with directories ahead of files, then by case-insensitive name, for sorting
 * the picker's folder listing.
 */
package com.valdarex.hlc.svc.sub.etc.filepick;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator {
	
	public int compareFiles(File f1, File f2) {
		if (f1 == f2) {
			return 0;
		} else if (f1.isDirectory()) {
			// Two directories, or a directory and a non-file, fall back to name order.
			if (f2.isFile()) {
				return -1;
			} else {
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		} else if (f2.isDirectory()) {
			return 1;
		} else {
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareFiles((File) o1, (File) o2);
	}
	
}
