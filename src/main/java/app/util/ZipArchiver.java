/*
 * Writes files into a zip archive through a background writer thread and extracts a backup archive
 * on another thread into the data directory, the files directory or a chosen directory.
 * startWriter opens the output and starts the writer; each addFile then opens one input, puts its
 * entry and notifies the writer, which copies the data, clears bufferedIn and notifies waiting
 * callers; closeStreams or release finishes the archive. The callers and the writer share
 * currentEntry, bufferedIn and the zip stream, coordinated through lock. Progress goes to an
 * optional ProgressListener on these background threads.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import dalvik.system.ZipPathValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipArchiver {

	/**
	 * Every copy loop reads and writes in chunks of this size through the single shared buffer.
	 */
	private final int BUFFER_SIZE = 2048;
	
	/**
	 * Created anew by each startWriter and set to null by the writer thread when it exits, so null
	 * means no writer is running.
	 */
	private Object lock;
	private boolean released;
	/**
	 * True from startWriter until closeStreams; the writer loop runs only while it is set.
	 */
	private boolean running;
	/**
	 * Set by importArchive so that resetImport clears the import fields only once.
	 */
	private boolean importing;
	
	private String sourcePath;
	private String destDir;
	
	// output stream
	private FileOutputStream fileOut;
	private BufferedOutputStream bufferedOut;
	private ZipOutputStream zipOut;
	
	// input stream
	private BufferedInputStream bufferedIn;
	
	/**
	 * The entry being written or extracted, shared between threads and passed to the listener.
	 */
	private ZipEntry currentEntry;
	private ProgressListener listener;
	/**
	 * release sets this to null, so any copy started after release fails.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	
	/**
	 * Add callbacks come from the writer thread, extract callbacks from the import thread, and
	 * onDone only after an import finishes.
	 */
	public interface ProgressListener {
		public void onDone();
		/**
		 * @param length the number of bytes written to the current entry in this step
		 */
		public void onEntryProgress(ZipEntry entry, int length);
		public void onEntryAddDone(ZipEntry entry);
		public void onEntryAddStart(ZipEntry entry);
		
		/**
		 * total is the entry's running byte count, e.g. 2048, then 4096 for two full chunks.
		 */
		public void onEntryExtractProgress(ZipEntry entry, int length, int total);
		public void onEntryExtractDone(ZipEntry entry);
		public void onEntryExtractStart(ZipEntry entry, String destPath);
	}
	
	public ZipArchiver() {
	}

	/**
	 * Creates the parent directory and closes any earlier streams first, then chains file, buffer
	 * and zip streams, which closeStreams closes in the reverse order.
	 */
	private boolean openOutput(String outPath) {
		if (outPath != null) {
			if (!FileUtils.makeDirs(FileUtils.getParentPath(outPath), false)) {
				return false;
			}
			closeStreams();
			
			try {
				fileOut = new FileOutputStream(outPath);
				bufferedOut = new BufferedOutputStream(fileOut);
				zipOut = new ZipOutputStream(bufferedOut);
				
				return true;
			} catch (Exception e) {
				LogUtils.logException(e);
				closeStreams();
			}
		}
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	public boolean addFile(String path, boolean requireExist) {
		// With requireExist false a missing file still fails later, when its input stream is
		// opened, and returns false.
		if (requireExist && !FileUtils.existsAs(path, false)) {
			return false;
		}
		
		// With a writer running, the entry is queued under its lock once the previous one is taken.
		Object currentLock = lock;
		// lock is read once, so the writer setting it to null on exit cannot leave this block
		// synchronizing on null.
		boolean queued = running && (currentLock != null);
		synchronized (queued ? currentLock : this) {
			// Waits while the writer still holds the previous entry's input; the writer's
			// notifyAll after clearing bufferedIn wakes this.
			while (queued && running && (bufferedIn != null)) {
				try {
					currentLock.wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			try {
				// open
				bufferedIn = new BufferedInputStream(new FileInputStream(path), BUFFER_SIZE);
				
				// remove outer folder name, save only name and parent folder name
				int start = path.lastIndexOf('/');
				// Keeps the last two path parts: "/data/files/image/p.png" becomes "/image/p.png"
				// and "dir/a.png" becomes "/a.png", while "/a.png" stays whole; import later sends
				// "/image/" entries to the files directory.
				if (start > 0) {
					start = path.lastIndexOf('/', start - 1);
					if (start < 0) {
						start = path.lastIndexOf('/');
					}
					path = path.substring(start);
				}
				
				currentEntry = new ZipEntry(path);
				zipOut.putNextEntry(currentEntry);
				
				// In writer mode true means only queued; copy errors are then only logged by the
				// writer thread.
				if (running) {
					// the writer thread copies the data
					synchronized (lock) {
						lock.notifyAll();
					}
					return true;
				}
				
				// without writer thread
				int length;
				while ((length = bufferedIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
					zipOut.write(buffer, 0, length);
				}
				bufferedIn.close();
				bufferedIn = null;
				currentEntry = null;
				
				return true;
			} catch (Exception e) {
				currentEntry = null;
				CursorUtils.closeInputStream(bufferedIn);
				bufferedIn = null;
				return false;
			}
		}
	}
	
	public boolean startWriter(String outPath, ProgressListener progressListener) {
		// open
		if (!openOutput(outPath)) {
			return false;
		}
		running = true;
		listener = progressListener;
		lock = new Object();
		
		// use a new thread to do IO
		new Thread() {
			@Override
			public void run() {
				while (running && lock != null) {
					try {
						synchronized (lock) {
							if (bufferedIn == null) {
								// An if, not a loop: after any wake-up the checks below decide,
								// and the outer loop waits again when nothing is queued.
								lock.wait();
							}
							if ((bufferedIn != null) && running) {
								if (listener != null) {
									// With a listener, 50 ms pauses come before each entry and
									// after every 10 chunks, i.e. every 20480 bytes.
									Thread.sleep(50);
									listener.onEntryAddStart(currentEntry);
									
									int count = 0;
									int length;
									while ((length = bufferedIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
										zipOut.write(buffer, 0, length);
										listener.onEntryProgress(currentEntry, length);
										
										count++;
										if (count % 10 == 0) {
											Thread.sleep(50);
										}
									}
									CursorUtils.closeInputStream(bufferedIn);
									bufferedIn = null;
									
									// bufferedIn is already cleared here, so the listener can
									// queue the next file from this callback without waiting.
									listener.onEntryAddDone(currentEntry);
								} else {
									// no listener
									int length;
									while ((length = bufferedIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
										zipOut.write(buffer, 0, length);
									}
									CursorUtils.closeInputStream(bufferedIn);
									bufferedIn = null;
								}
							}
							// wakes an addFile or closeStreams call that waits for this entry
							lock.notifyAll();
						} // end synchronized
					} catch (Exception e) {
						// Errors do not stop the thread. The failed input is dropped and the loop
						// goes on after 500 ms until running is cleared.
						LogUtils.logException(e);
						synchronized (lock) {
							CursorUtils.closeInputStream(bufferedIn);
							bufferedIn = null;
							lock.notifyAll();
						}
						CursorUtils.sleepQuietly(500);
					}
				} // end loop
				
				// A null lock ends the wait loop in closeStreams and makes later addFile calls
				// stop queuing on this writer.
				lock = null;
			}
			
		}.start();
		
		return true;
	}
	
	
	/**
	 * Import from backup file
	 */
	public boolean importArchive(Context context, String destDirPath,
			String archivePath, ProgressListener progressListener) {
		if ((destDirPath == null) || (archivePath == null)) {
			return false;
		}
		// check dir
		if (!FileUtils.makeDirs(destDirPath, true)) {
			return false;
		}
		listener = progressListener;
		destDir = destDirPath;
		sourcePath = archivePath;
		// Marks destDir, sourcePath and listener for clearing by resetImport once the import
		// thread ends.
		importing = true;
		
		new Thread() {
			@Override
			public void run() {
				final String SEP = File.separator;
				final String DB_DIR = SEP + "databases" + SEP;
				final String IMG_DIR = SEP + "image" + SEP;
				String dataDir = FileUtils.getDataDirPath(context);
				String filesDir = FileUtils.getFilesDirPath(context);
				
				ZipInputStream zipIn = null;
				
				try {
					// disable the default zip path validation on Android 14+
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
						ZipPathValidator.clearCallback();
					}
					zipIn = new ZipInputStream(
							new BufferedInputStream(new FileInputStream(sourcePath)));
					
					while ((currentEntry = zipIn.getNextEntry()) != null) {
						String entryName = currentEntry.getName();
						
						String entryDestPath;
						String baseDir;
						// Entries under "/image/" go to the files directory, ".db" entries under
						// "/databases/" to the data directory, and others to destDir; the name is
						// appended to the base, e.g. "/databases/main.db" becomes dataDir +
						// "/databases/main.db".
						if (entryName.startsWith(IMG_DIR)) {
							baseDir = filesDir;
						} else if (entryName.startsWith(DB_DIR) && entryName.endsWith(".db")) {
							baseDir = dataDir;
						} else {
							baseDir = destDir;
						}
						entryDestPath = baseDir + entryName;
						File file = new File(entryDestPath);
						// Entries whose canonical destination is not under baseDir, such as names
						// containing "../", are skipped.
						if (!isInsideDir(baseDir, file)) {
							continue;
						}
						// extract entry to file
						extractEntry(zipIn, file, entryDestPath);
						Thread.sleep(50);
					} // end loop
					
					// Not reached when an exception stops the loop, so onDone signals only a
					// complete pass over all entries.
					if (listener != null) {
						listener.onDone();
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				} finally {
					CursorUtils.closeInputStream(zipIn);
					CursorUtils.closeInputStream(null);
					currentEntry = null;
					resetImport();
				}
			}
		}.start();
		
		return true;
	}
	
	private static boolean isInsideDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator keeps a base of "/data/app" from matching "/data/app2/x".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	private void extractEntry(ZipInputStream zipIn, File destFile, String destPath) {
		BufferedOutputStream bufferedOut = null;
		FileOutputStream fos = null;
		try {
			// entries keep a parent folder name, which may not exist yet
			FileUtils.makeDirs(FileUtils.getParentPath(destPath), false);
			// write output file
			fos = new FileOutputStream(destFile);
			bufferedOut = new BufferedOutputStream(fos, BUFFER_SIZE);
			
			int length;
			if (listener != null) {
				listener.onEntryExtractStart(currentEntry, destPath);
				int total = 0;
				while ((length = zipIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
					bufferedOut.write(buffer, 0, length);
					total += length;
					listener.onEntryExtractProgress(currentEntry, length, total);
				}
				listener.onEntryExtractDone(currentEntry);
				bufferedOut.flush();
			} else {
				while ((length = zipIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
					bufferedOut.write(buffer, 0, length);
				}
				bufferedOut.flush();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			CursorUtils.closeOutputStream(bufferedOut);
			CursorUtils.closeOutputStream(fos);
		}
	}
	
	public void release() {
		// The flag makes release run once; after it the shared buffer is gone and this archiver
		// cannot copy again.
		if (!released) {
			released = true;
			
			buffer = null;
			closeStreams();
			resetImport();
		}
	}
	
	public void closeStreams() {
		if (zipOut != null) {
			if (running) {
				Object currentLock = lock;
				if (currentLock != null) {
					// True when called from a listener callback on the writer thread, which holds
					// the lock and cannot wait for itself.
					boolean onWriter = Thread.holdsLock(currentLock);
					synchronized (currentLock) {
						// lets the writer thread copy the entry still queued at this call, but not
						// the ones its listener queues after it
						BufferedInputStream queuedIn = onWriter ? null : bufferedIn;
						// Ends once the writer clears or replaces the input that was queued at
						// this call, or exits and sets lock to null.
						while ((queuedIn != null) && (bufferedIn == queuedIn) && (lock != null)) {
							try {
								currentLock.wait();
							} catch (InterruptedException e) {
								break;
							}
						}
						// Cleared under the lock before notifyAll, so the writer wakes from its
						// wait, sees running false and exits.
						running = false;
						if (lock != null) {
							lock.notifyAll();
						}
					}
				}
				running = false;
				
				listener = null;
				currentEntry = null;
			}
			// The zip stream is closed first so that it finishes the archive before the streams
			// beneath it close.
			CursorUtils.closeOutputStream(zipOut);
			zipOut = null;
			
			CursorUtils.closeOutputStream(bufferedOut);
			bufferedOut = null;
			
			CursorUtils.closeOutputStream(fileOut);
			fileOut = null;
			
			CursorUtils.closeInputStream(bufferedIn);
			bufferedIn = null;
		}
	}
	
	/**
	 * Also clears listener, which the writer path shares, so this affects a writer started on the
	 * same archiver.
	 */
	public void resetImport() {
		if (importing) {
			importing = false;
			destDir = null;
			sourcePath = null;
			listener = null;
		}
	}
}
