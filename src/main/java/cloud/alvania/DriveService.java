/*
 * Wraps the Google Drive v3 client for an Android app, covering Google sign-in, file listing, and
 * chunked upload and download of local files. One shared instance holds the Drive client, which is
 * built only when handleSignInResult sees a successful sign-in. So signIn and then
 * handleSignInResult must run before download, listFiles or upload. Each network call runs as a
 * Play Services Task on one background thread, so calls run one at a time in the order they were
 * submitted. Each Task's outcome listeners set the shared busy flag back to false and pass the
 * result on to listeners the caller supplied. Cancellation reaches failure listeners as an
 * Exception carrying the word_undo resource string.
 */
package cloud.alvania;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.util.LogUtils;
import app.util.ResourceHelper;
import app.util.CursorUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.calendar.ResourceIds;

public class DriveService {
  /**
   * Shared instance returned by getInstance; reset clears it so the next getInstance call builds a
   * new one that has no Drive client yet.
   */
  private static DriveService instance;
  /**
   * Null until handleSignInResult succeeds; the workers in download, listFiles and upload each
   * call drive.files() on it.
   */
  private Drive drive;
  /**
   * These three sign-in listeners are saved by signIn and attached to the sign-in Task in
   * handleSignInResult; download, listFiles and upload take their own listeners as parameters
   * instead.
   */
  private OnSuccessListener successListener;
  private OnCanceledListener canceledListener;
  private OnFailureListener failureListener;
  private File driveFile;
  /**
   * A single worker thread, so queued Drive requests never run at the same time as each other.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Set true when an operation starts and false when its Task succeeds, fails or is canceled, so
   * with overlapping calls it reflects whichever one changed it last.
   */
  private boolean busy;
  /**
   * Application name sent with Drive requests; when it is null the calling activity's package name
   * is used.
   */
  private String appName;
  /**
   * Id of the most recent successful upload, written from the worker thread.
   */
  private String fileId;
  /**
   * Last listing received by listFiles.
   */
  private FileList fileList;

  /**
   * Dropping the instance also drops its Drive client and executor, so sign-in must be repeated on
   * the new instance.
   */
  public static void reset() {
    instance = null;
  }

  public static DriveService getInstance() {
    if (instance == null) instance = new DriveService();
    return instance;
  }

  /**
   * Fetches the file's metadata, then streams its content into localFile and hands the metadata to
   * successListener. Returns null without starting any work when fileId is empty or localFile is
   * null, so callers must handle a null Task.
   */
  public Task download(
    String fileId,
    java.io.File localFile,
    MediaHttpDownloaderProgressListener progressListener,
    OnSuccessListener<File> successListener,
    OnFailureListener failureListener
  ) {
    if (TextUtils.isEmpty(fileId) || localFile == null) return null;
    busy = true;
    return Tasks.call(
      executor,
      new Callable<File>() {
        @Override
        public File call() throws IOException {
          // execute() below fetches only the metadata; the same Get request is then reused to
          // fetch the media.
          final Drive.Files.Get get = drive.files().get(fileId);
          final File file = get.execute();
          final MediaHttpDownloader downloader = get.getMediaHttpDownloader();
          // With direct download off, the content arrives in several ranged requests of chunk-size
          // bytes rather than in one, and progress is reported between them.
          downloader.setDirectDownloadEnabled(false);
          // 262144 is 256 × 1024, so each request asks for 256 KiB.
          downloader.setChunkSize(262144);
          // The wrapper lets progressListener be null.
          downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpDownloader downloader) throws IOException {
              if (progressListener != null) {
                progressListener.progressChanged(downloader);
              }
            }
          });
          // Opening the stream creates or truncates localFile before any content arrives.
          final FileOutputStream outputStream = new FileOutputStream(localFile);
          get.executeMediaAndDownloadTo(outputStream);
          CursorUtils.closeOutputStream(outputStream);
          return file;
        }
      }
    )
      .addOnSuccessListener(new OnSuccessListener<File>() {
        @Override
        public void onSuccess(File file) {
          busy = false;
          if (successListener != null) {
            successListener.onSuccess(file);
          }
        }
      })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          busy = false;
          if (failureListener != null) {
            failureListener.onFailure(e);
          }
        }
      })
      .addOnCanceledListener(new OnCanceledListener() {
        @Override
        public void onCanceled() {
          busy = false;
          if (failureListener != null) {
            // A canceled task is reported as a failure whose message is the word_undo string.
            failureListener.onFailure(new Exception(ResourceHelper.getString(ResourceIds.word_undo)));
          }
        }
      });
  }

  public File getDriveFile() {
    return driveFile;
  }

  /**
   * Turns the result Intent of the sign-in screen started by signIn into a signed-in account and,
   * on success, builds the Drive client for that account.
   */
  public void handleSignInResult(final Activity activity, Intent data) {
    busy = true;
    final Task task = GoogleSignIn.getSignedInAccountFromIntent(data);
    task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
      @Override
      public void onSuccess(GoogleSignInAccount googleSignInAccount) {
        busy = false;
        // The credential asks only for the drive.file scope, one of the two scopes requested in
        // signIn.
        GoogleAccountCredential credential = GoogleAccountCredential
          .usingOAuth2(
            activity,
            Collections.singleton("https://www.googleapis.com/auth/drive.file")
          );
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        // AndroidHttp picks an HTTP transport that suits the running Android version, and Gson
        // parses the JSON responses.
        drive = new Drive.Builder(
          AndroidHttp.newCompatibleTransport(),
          new GsonFactory(),
          credential
        )
          .setApplicationName(
            appName != null ? appName : activity.getPackageName()
          )
          .build();
        // The task has already completed here, so adding the stored listener makes the Tasks API
        // call it at once with the same account, after drive has been assigned.
        if (successListener != null) {
          task.addOnSuccessListener(successListener);
        }
      }
    });
    task.addOnCanceledListener(new OnCanceledListener() {
      @Override
      public void onCanceled() {
        busy = false;
        if (canceledListener != null) {
          task.addOnCanceledListener(canceledListener);
        }
      }
    });
    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        busy = false;
        if (failureListener != null) {
          task.addOnFailureListener(failureListener);
        }
      }
    });
  }

  public boolean isBusy() {
    return busy;
  }

  /**
   * Runs a Drive file listing whose query, returned fields and spaces all come from string
   * resources, caches the result in fileList and passes it to successListener.
   */
  public Task listFiles(OnSuccessListener<FileList> successListener, OnFailureListener failureListener) {
    busy = true;
    return Tasks.call(
      executor,
      new Callable<FileList>() {
        @Override
        public FileList call() throws IOException {
          final Drive.Files.List list = drive.files().list();
          list.setQ(ResourceHelper.getString(ResourceIds.driveQueryQ));
          list.setFields(ResourceHelper.getString(ResourceIds.driveQueryFields));
          list.setSpaces(ResourceHelper.getString(ResourceIds.drive));
          return list.execute();
        }
      }
    )
      .addOnSuccessListener(new OnSuccessListener<FileList>() {
        @Override
        public void onSuccess(FileList fileList) {
          busy = false;
          // The parameter shadows the field, hence the qualified assignment.
          DriveService.this.fileList = fileList;
          if (successListener != null) {
            successListener.onSuccess(fileList);
          }
        }
      })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          busy = false;
          if (failureListener != null) {
            failureListener.onFailure(e);
          }
        }
      })
      .addOnCanceledListener(new OnCanceledListener() {
        @Override
        public void onCanceled() {
          busy = false;
          if (failureListener != null) {
            failureListener.onFailure(new Exception(ResourceHelper.getString(ResourceIds.word_undo)));
          }
        }
      });
  }

  public void setDriveFile(File driveFile) {
    this.driveFile = driveFile;
  }

  /**
   * Stores the three listeners for handleSignInResult, then opens the Google sign-in screen asking
   * for email plus the drive.file and drive.appdata scopes. The activity receives the result under
   * requestCode, and that Intent is meant for handleSignInResult.
   */
  public void signIn(
    Activity activity,
    int requestCode,
    OnSuccessListener<GoogleSignInAccount> successListener,
    OnCanceledListener canceledListener,
    OnFailureListener failureListener
  ) {
    // busy stays true until the sign-in Task completes inside handleSignInResult.
    busy = true;
    this.successListener = successListener;
    this.canceledListener = canceledListener;
    this.failureListener = failureListener;
    GoogleSignInClient signInClient = GoogleSignIn
      .getClient(
        activity,
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestEmail()
          .requestScopes(
            new Scope("https://www.googleapis.com/auth/drive.file"),
            new Scope("https://www.googleapis.com/auth/drive.appdata")
          )
          .build()
      );
    activity.startActivityForResult(signInClient.getSignInIntent(), requestCode);
  }

  /**
   * Creates a new Drive file named fileName with the given MIME type under the root folder and
   * sends localFile's bytes as its content in 256 KiB chunks. The new file's id goes to
   * successListener.
   */
  public Task upload(
    final String mimeType,
    final String fileName,
    final java.io.File localFile,
    MediaHttpUploaderProgressListener progressListener,
    OnSuccessListener<String> successListener,
    OnFailureListener failureListener
  ) {
    busy = true;
    return Tasks.call(
      executor,
      new Callable<String>() {
        @Override
        public String call() throws IOException {
          // "root" is the Drive API alias for the user's top-level folder.
          final File metadata = new File()
            .setParents(Collections.singletonList("root"))
            .setMimeType(mimeType)
            .setName(fileName);
          final FileContent content = new FileContent(mimeType, localFile);
          final Drive.Files.Create create = drive.files().create(metadata, content);
          final MediaHttpUploader uploader = create.getMediaHttpUploader();
          // With direct upload off, the uploader uses a resumable session sent in chunks, which
          // allows progress reports between them.
          uploader.setDirectUploadEnabled(false);
          uploader.setChunkSize(262144);
          uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpUploader uploader) throws IOException {
              if (progressListener != null) {
                progressListener.progressChanged(uploader);
              }
            }
          });
          final File file = create.execute();
          // A null response is reported to failureListener directly from the worker thread, before
          // the Task itself completes.
          if (file == null) {
            LogUtils.log("");
            busy = false;
            if (failureListener != null) {
              failureListener.onFailure(
                new IOException(ResourceHelper.getString(ResourceIds.uploadToGoogleDriveFailed) + " (create null)")
              );
            }
            return null;
          } else {
            // The id is also kept in the fileId field.
            fileId = file.getId();
            return fileId;
          }
        }
      }
    )
      .addOnSuccessListener(new OnSuccessListener<String>() {
        @Override
        public void onSuccess(String id) {
          busy = false;
          if (successListener != null) {
            successListener.onSuccess(id);
          }
        }
      })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          busy = false;
          if (failureListener != null) {
            failureListener.onFailure(e);
          }
        }
      })
      .addOnCanceledListener(new OnCanceledListener() {
        @Override
        public void onCanceled() {
          busy = false;
          if (failureListener != null) {
            failureListener.onFailure(new Exception(ResourceHelper.getString(ResourceIds.word_undo)));
          }
        }
      });
  }
}
