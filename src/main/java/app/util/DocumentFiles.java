package app.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Tiện ích làm việc với DocumentProvider (thư mục Tải về, file trên Drive, Dropbox, ...).
 */
public abstract class DocumentFiles
{
    /**
     * Mở màn hình cho người dùng nhập tên và chọn vị trí lưu file. Kết quả trả về [onActivityResult()][Activity#onActivityResult].
     * Uri của file được tạo nằm trong [.getData()][Intent#getData()], có thể dùng với [copyToUri()][#copyToUri()].
     * @param activity Instance muốn nhận kết quả về
     * @param mimeType MIME type của file, ví dụ: text/plain, application/vnd.ms-excel...
     * @param fileName Tên file gợi ý
     * @param code Mã request code để phân biệt kết quả này với các màn hình khác
     * @return True nếu đã mở màn hình chọn vị trí, false nếu có lỗi xảy ra
     */
    public static boolean createDocument(Activity activity, String mimeType, String fileName, int code)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            // CATEGORY_OPENABLE limits the picker to locations whose Uri can be opened as a
            // stream, which copyToUri needs later.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            // EXTRA_TITLE is only a suggested name; the user can change it, so read the final name
            // from the returned Uri.
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            // Any exception, such as no app able to handle ACTION_CREATE_DOCUMENT, is logged and
            // reported as false instead of crashing the caller.
            activity.startActivityForResult(intent, code);
            return true;
        }
        catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Lấy tên file từ URI
     * @param activity Màn hình đang gọi đến
     * @param uri URI của file
     * @return Tên file, hoặc phần cuối của đường dẫn URI nếu không đọc được tên hiển thị
     */
    public static String getFileName(Activity activity, Uri uri)
    {
        String fileName = null;
        // Only content Uris carry a DISPLAY_NAME column; file and other schemes go straight to the
        // last path segment.
        if (TextUtils.equals(uri.getScheme(), "content"))
        {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            try {
                // An empty cursor or a missing column leaves fileName null, so the Uri path is
                // used below.
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = CursorUtils.getCursorString(cursor, OpenableColumns.DISPLAY_NAME, null);
                }
            }
            finally {
                // The cursor is closed even if reading the column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (fileName == null) {
            // Can still be null when the Uri has no path.
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }


    /**
     * Mở màn hình cho người dùng chọn file. Kết quả trả về [onActivityResult()][Activity#onActivityResult].
     * @param activity Instance muốn nhận kết quả về
     * @param mimeType MIME type của file, ví dụ: text/plain, application/vnd.ms-excel...
     * @param code Mã request code để phân biệt kết quả này với các màn hình khác
     */
    public static void openDocument(Activity activity, String mimeType, int code)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        // Unlike createDocument, this does not catch a missing handler, so the exception reaches
        // the caller.
        activity.startActivityForResult(intent, code);
    }

    /**
     * Sao chép nội dung file trong uri ([Intent.getData()][Intent#getData()]) vào file đích [destFileName] trong thư mục [destDirPath].
     * Chạy trên thread của màn hình gọi đến
     * @param activity Màn hình đang gọi đến
     * @param intent Intent chứa Uri của file nguồn
     * @param destDirPath Thư mục đích
     * @param destFileName Tên file đích
     * @return True nếu đã sao chép đủ nội dung, false nếu có lỗi xảy ra
     */
    public static boolean copyFromUri(Activity activity, Intent intent, String destDirPath, String destFileName)
    {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            Uri uri = intent.getData();
            // Read-only descriptor; the provider may throw here if the Uri is null or cannot be
            // opened, and that ends as false.
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            inputChannel = inputStream.getChannel();
            // Creates or truncates the destination file; the directory must already exist.
            outputStream = new FileOutputStream(new File(destDirPath, destFileName));
            outputChannel = outputStream.getChannel();
            long bytesToTransfer = inputChannel.size();
            // transferTo may copy fewer bytes than asked, so true means the whole source size was
            // copied in this single call. An empty source (0 bytes) counts as success.
            return bytesToTransfer <= inputChannel.transferTo(0, bytesToTransfer, outputChannel);
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        finally {
            // Channels are closed before their streams and the descriptor last; each close helper
            // is reached even if an earlier field is still null.
            CursorUtils.closeChannel(inputChannel);
            CursorUtils.closeChannel(outputChannel);
            CursorUtils.closeInputStream(inputStream);
            CursorUtils.closeOutputStream(outputStream);
            CursorUtils.closeFileDescriptor(parcelFileDescriptor);
        }
        return false;
    }

    /**
     * Sao chép nội dung file có đường dẫn [sourceFilePath]
     * vào file có Uri là [Intent.getData()][Intent#getData()].
     * Chạy đồng bộ, trên thread của màn hình gọi đến
     * @param activity Màn hình đang gọi đến
     * @param intent Intent chứa Uri của file đích
     * @param sourceFilePath Đường dẫn file nguồn
     * @return True nếu đã sao chép đủ nội dung, false nếu có lỗi xảy ra
     */
    public static boolean copyToUri(Activity activity, Intent intent, String sourceFilePath)
    {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            Uri uri = intent.getData();
            // Mode "w" opens the destination for writing; existing content beyond the new length
            // may stay, depending on the provider.
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "w");
            outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            outputChannel = outputStream.getChannel();
            inputStream = new FileInputStream(new File(sourceFilePath));
            inputChannel = inputStream.getChannel();
            long bytesToTransfer = inputChannel.size();
            // Same rule as copyFromUri: success only if one transferTo call moved every byte of
            // the source file.
            return bytesToTransfer <= inputChannel.transferTo(0, bytesToTransfer, outputChannel);
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        finally {
            // Same close order as copyFromUri, descriptor last so the streams never outlive it.
            CursorUtils.closeChannel(inputChannel);
            CursorUtils.closeChannel(outputChannel);
            CursorUtils.closeInputStream(inputStream);
            CursorUtils.closeOutputStream(outputStream);
            CursorUtils.closeFileDescriptor(parcelFileDescriptor);
        }
        return false;
    }

}
