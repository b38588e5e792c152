/*
 * Static file and directory helpers for Android: channel-based copy and move, directory creation
 * with an optional .nomedia marker, deletion, app storage locations and path-string parsing. Copy
 * and move open both files, send the whole source in one transferTo call and close every channel
 * and stream in finally, logging exceptions through LogUtils and returning false. Directory
 * helpers join paths as strings and place the .nomedia marker through createNoMediaFile. No state
 * is kept between calls.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public abstract class FileUtils {
	
	/**
	 * Goes through moveFile, so the move is a copy plus deleting the source, not a rename.
	 */
	public static boolean moveFileByPath(final String src, final String dst) {
		return moveFile(new File(src), new File(dst));
	}
	
	public static void noOp(final String tag) {
		//noop
	}
	
	public static boolean copyFile(final File src, final File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			outChannel = outStream.getChannel();
			inChannel = inStream.getChannel();
			final long total = inChannel.size();
			// True only when transferTo reports at least the source size; opening dst has already
			// created or truncated it, even when the transfer then falls short.
			return total <= inChannel.transferTo(0, total, outChannel);
		} catch (final Exception ex) {
			LogUtils.logException(ex);
		} finally {
			// Closing sits in finally so descriptors are released on success, short transfer and
			// exception alike.
			CursorUtils.closeChannel(inChannel);
			CursorUtils.closeChannel(outChannel);
			CursorUtils.closeInputStream(inStream);
			CursorUtils.closeOutputStream(outStream);
		}
		return false;
	}
	
	public static boolean copyFileByPath(final String src, final String dst) {
		return copyFile(new File(src), new File(dst));
	}
	
	public static boolean makeDirs(final String path, final boolean noMediaFile) {
		final File file = new File(path);
		// mkdir creates only the last level, so a missing parent gives false; an existing
		// directory succeeds unless the requested marker cannot be made.
		if (file.exists() && file.isDirectory()) {
			return !noMediaFile || createNoMediaFile(path);
		}
		return file.mkdir() && (!noMediaFile || createNoMediaFile(path));
	}

	public static boolean createNoMediaFile(final String path) {
		// The path must be non-empty; "/a/b/" and "/a/b" both resolve to "/a/b/.nomedia", and an
		// existing marker counts as success.
		final boolean slash = path.charAt(path.length() - 1) == '/';
		final File noMediaFile = new File(slash ? path + ".nomedia" : path + "/.nomedia");
		if (noMediaFile.exists()) return true;
		try {
			return noMediaFile.createNewFile();
		} catch (final Exception ex) {
			LogUtils.logException(ex);
		}
		return false;
	}

	public static File createTempFileInCache(final Context context, final String prefix, final String suffix) {
		return createTempFile(getCacheDirectory(context), prefix, suffix);
	}
	
	public static File createTempFile(final File dir, final String prefix, final String suffix) {
		try {
			// Returns null instead of throwing on failure, so callers must check the result.
			return File.createTempFile(prefix, suffix, dir);
		} catch (IOException ex) {
			LogUtils.logException(ex);
			return null;
		}
	}
	
	public static boolean deleteFile(final String path) {
		if (path != null) {
			final File file = new File(path);
			if (!file.exists() || !file.isFile()) return false;
			return file.delete();
		}
		return false;
	}

	/**
	 * Removes regular files at every depth while the directories themselves stay; a null or empty
	 * listing ends that branch.
	 */
	public static void deleteRecursively(final File directory) {
		if (directory == null || !directory.exists()) return;
		final File[] files = directory.listFiles();
		if (files == null || files.length <= 0) return;
		for (final File file : files) {
			if (file.isFile()) {
				if (file.exists()) file.delete();
			} else {
				deleteRecursively(file);
			}
		}
	}

	public static String getFilesDirPath(final Context context) {
		return context.getFilesDir().getPath();
	}

	public static String getFilesSubDirPath(final Context context, final String name, final boolean create) {
		String filesDirPath = context.getFilesDir().getPath();
		// Separators are ensured on both sides of name, so "/x/files" plus "logs" gives
		// "/x/files/logs/".
		filesDirPath = !filesDirPath.endsWith(File.separator) ? filesDirPath + File.separator : filesDirPath;
		filesDirPath = filesDirPath + name;
		filesDirPath = !filesDirPath.endsWith(File.separator) ? filesDirPath + File.separator : filesDirPath;
		// Without create no disk access happens; with it the mkdir result is not checked before
		// the marker is attempted, so the path may still be missing.
		if (!create) return filesDirPath;
		final File file = new File(filesDirPath);
		if (!file.exists()) {
			file.mkdir();
		}
		createNoMediaFile(filesDirPath);
		return filesDirPath;
	}

	public static String getDataDirPath(final Context context) {
		final String appDataPath = context.getApplicationInfo().dataDir;
		if (existsAs(appDataPath, true)) return appDataPath;
		final String filesPath = context.getFilesDir().getAbsolutePath();
		if (existsAs(filesPath, true)) return filesPath;
		// Last resort, built from the package name and returned without an existence check.
		return "/data/data/" + context.getPackageName();
	}

	public static File getCacheDirectory(final Context context) {
		// External cache when storage is mounted or not removable, otherwise the internal cache.
		return "mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? context.getExternalCacheDir() : context.getCacheDir();
	}

	public static String getCacheDirPath(final Context context) {
		return getCacheDirectory(context).getAbsolutePath() + File.separator;
	}

	public static String getExternalFilesSubDirPath(final Context context, final String name) {
		final boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File extFilesDir = (mounted ? context.getExternalFilesDir(null) : null);
		// When storage is mounted but the platform directory is unusable, a package-named folder
		// under Android/data on external storage is tried instead.
		if (mounted && (extFilesDir == null || !extFilesDir.exists())) extFilesDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName());
		if (extFilesDir == null) return null;
		if (!extFilesDir.exists()) {
			if (!extFilesDir.mkdir()) return null;
		}
		String dirPath = extFilesDir.getAbsolutePath();
		// Unlike getFilesSubDirPath there is no trailing separator: "/ext/files" plus "logs" gives
		// "/ext/files/logs"; null means unmounted storage or a failed mkdir.
		dirPath = !dirPath.endsWith(File.separator) ? dirPath + File.separator + name : dirPath + name;
		final File file = new File(dirPath);
		if (!file.exists()) {
			if (!file.mkdir()) return null;
		}
		return dirPath;
	}

	public static String getParentPath(final String path) {
		final int lastSlash = path.lastIndexOf('/');
		// Only '/' counts as a separator: "/a/b" gives "/a", while "/a" (slash at index 0) and "a"
		// give null.
		return lastSlash > 0 ? path.substring(0, lastSlash) : null;
	}

	public static String getExtension(final String filePath) {
		if (TextUtils.isEmpty(filePath)) return null;
		try {
			// Uses the last dot in the whole string, so "a.tar.gz" gives "gz" and "name." gives an
			// empty string.
			final int lastDotIndex = filePath.lastIndexOf(".");
			return lastDotIndex != -1 ? filePath.substring(lastDotIndex + 1) : null;
		} catch (final Exception ex) {
			LogUtils.logException(ex);
			return null;
		}
	}

	public static String getFileName(final String pathOrUrl) {
		if (pathOrUrl == null) return null;
		final int lastSlashIndex = pathOrUrl.lastIndexOf('/');
		// A trailing slash yields an empty name.
		return lastSlashIndex < 0 ? pathOrUrl : pathOrUrl.substring(lastSlashIndex + 1);
	}

	public static ArrayList<String> collectFilePaths(final String filesOrDir, final ArrayList<String> paths) {
		// Paths go into the caller's list, which is also returned; a non-directory path is added
		// even if it does not exist.
		if (filesOrDir == null || paths == null) return paths;
		File file = new File(filesOrDir);
		if (file.isDirectory()) {
			collectFiles(file, paths);
		} else {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	public static long getFileLength(final String path) {
		if (path == null) return 0;
		final File file = new File(path);
		// Missing, unreadable and empty files all report 0.
		return (file.exists() && file.canRead()) ? file.length() : 0;
	}

	public static String getMimeType(final String fileName) {
		if (fileName != null) {
			final int lastDot = fileName.lastIndexOf('.');
			String extension;
			if (lastDot >= 0) {
				extension = fileName.substring(lastDot + 1).toLowerCase(LocaleUtils.locale);
			} else {
				// With no dot the whole lower-cased name is looked up, so "PNG" and "x.PNG" both
				// query "png"; unknown extensions give null.
				extension = fileName.toLowerCase(LocaleUtils.locale);
			}
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return null;
	}

	private static void collectFiles(final File dir, final ArrayList<String> paths) {
		if (dir != null) {
			// A null listing is skipped; files are added depth first in listing order.
			final File[] dirfiles = dir.listFiles();
			if (dirfiles != null) {
				for (File dirfile : dirfiles) {
					if (dirfile.isDirectory()) {
						collectFiles(dirfile, paths);
					} else {
						paths.add(dirfile.getAbsolutePath());
					}
				}
			}
		}
	}

	public static boolean isFileNonEmpty(final String path) {
		if (!TextUtils.isEmpty(path)) {
			final File file = new File(path);
			return file.exists() && file.isFile() && file.length() > 0;
		}
		return false;
	}

	public static boolean isDirectory(final String filePath) {
		return existsAs(filePath, true);
	}

	public static boolean isFile(final String filePath) {
		return existsAs(filePath, false);
	}

	public static boolean existsAs(final String filePath, final boolean directory) {
		if (filePath == null)
			return false;
		File file = new File(filePath);
		return file.exists() && (directory ? file.isDirectory() : file.isFile());
	}

	public static boolean moveFile(final File src, final File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			outChannel = outStream.getChannel();
			inChannel = inStream.getChannel();
			final long total = inChannel.size();
			// The source is deleted only after a full transfer, and its delete result does not
			// affect the return value.
			if (total <= inChannel.transferTo(0, total, outChannel)) {
				src.delete();
				return true;
			}
		} catch (final Exception ex) {
			LogUtils.logException(ex);
		} finally {
			CursorUtils.closeChannel(inChannel);
			CursorUtils.closeChannel(outChannel);
			CursorUtils.closeInputStream(inStream);
			CursorUtils.closeOutputStream(outStream);
		}
		return false;
	}
}
