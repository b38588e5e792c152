/*
 * Decides which entries a folder listing keeps: with directoriesOnly set, only directories;
 * otherwise every directory plus the entries whose name ends with a configured extension.
 */
package com.valdarex.hlc.svc.sub.etc.filepick;

import java.io.File;
import java.io.FilenameFilter;

final class FileExtensionFilter implements FilenameFilter {
	
	public String[] extensions;
	public boolean directoriesOnly;
	
	public FileExtensionFilter(String[] extArray) {
		this.extensions = extArray;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		if (directoriesOnly) {
			return new File(dir, filename).isDirectory();
		} else if (extensions != null && !new File(dir, filename).isDirectory() && extensions.length > 0) {
			for (String ext : extensions) {
				if (filename.endsWith(ext)) return true;
			}
			return false;
		} else {
			return true;
		}
	}
	
}
