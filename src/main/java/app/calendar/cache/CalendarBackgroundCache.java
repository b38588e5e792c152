package app.calendar.cache;

import android.content.Context;
import android.database.Cursor;

import db.DatabaseHelper;
import app.store.Settings2;
import app.util.CursorUtils;
import app.util.FileUtils;

import java.util.HashMap;
import java.util.HashSet;

// 월별 달력 배경 등록 이미지 정보를 관리하는 클래스.
/*
    <<< 배경 등록 이미지 정보 설명 >>>

    월별 달력 배경 등록 이미지 정보를 메모리 상에 관리한다.
    키(calbgimg + 년월)에 대해 이미지 파일명을 DB 설정에 저장한다.
 */
public class CalendarBackgroundCache {
    // 배경 등록 이미지 정보를 저장하기 위한 저장 공간(메모리)
    private HashMap pathMap = new HashMap<String, String>(); // str_key -> str_path : 파일 경로
    /**
     * Holds bare file names, so containsName can be checked without building a full path.
     */
    private HashSet names = new HashSet<String>(); // img_name : 이미지 파일명
    private String directory; // 이미지 저장 디렉토리

    /**
     * Lazy singleton with no synchronization, so it should be used from a single thread.
     */
    private static CalendarBackgroundCache instance = null;
    private CalendarBackgroundCache() {}
    public static CalendarBackgroundCache getInstance() {
        if (instance == null) {instance = new CalendarBackgroundCache();}
        return instance;
    }

    // ==== [[ 배경 등록 설정 작업을 수행한다. ]] ====
    /**
     * 지정된 날자(캘린더)에 지정된 경로에 대한 배경 등록 정보를 현재 캐시에 등록한다. (alias)
     *
     * @param year : 등록할 이미지 정보의 지정된 날자의 년입니다.
     * @param month : 등록할 이미지 정보의 지정된 날자의 월입니다.
     * @param path : 등록한 이미지가 있는 실제 파일 경로입니다.
     * @return boolean : 등록 성공 여부입니다.
     */
    public boolean putImage(int year, int month, String path) {
        return putPath(buildKey(year, month), path);
    }
    /**
     * 지정된 날자(캘린더)에 지정된 경로에 대한 배경 등록 정보를 현재 캐시에 등록한다.
     *
     * @param key : 지정된 날자를 나타내는 키입니다.
     * @param path : 등록한 이미지가 있는 실제 파일 경로입니다.
     * @return boolean : 등록 성공 여부입니다.
     */
    public boolean putPath(String key, String path) {
        if (!FileUtils.isFile(path)) {return false;}
        // 파일(DB) 저장 수행을 진행하며, 저장 성공 이후 메모리 데이터 작업을 수행한다.
        String old_name = FileUtils.getFileName((String)pathMap.get(key));
        String new_name = FileUtils.getFileName(path);
        if (old_name != null) { // 이전 등록 값이 있는 경우,
            // Registering the same file name again writes nothing and returns false.
            if (!old_name.equals(new_name)) {
                // Memory is updated only after the DB write succeeds, so a failed write leaves the
                // cache as it was.
                if (Settings2.putText(key, new_name)) { // 실제 파일(DB) 갱신 수행
                    // DB 에 등록되어 있던 이미지 파일은 삭제 작업이 필요하다.
                    // 이름까지 제거가 완료되면, path 를 저장한다.
                    FileUtils.deleteFile(directory + old_name); // 실제 파일 삭제 작업 수행, 실패하더라도 처리에 영향 없음.
                    pathMap.put(key, path);
                    names.remove(old_name);
                    names.add(new_name);
                    return true;
                }
            }
        } else { // 이전 등록 값이 없는 경우,
            if (Settings2.putText(key, new_name)) { // 파일(DB) 새로 추가 수행
                pathMap.put(key, path);
                names.add(new_name);
                return true;
            }
        }
        return false;
    }

    // ==== [[ 배경 등록 설정 해제 작업을 수행한다. ]] ====
    /**
     * 배경 등록 정보를 해제한다. (alias)
     *
     * @param cal : 이미지 이름을 제거하고자 하는 지정된 달을 표현하는 MonthCalendar 클래스 객체를 지정합니다.
     * @return boolean : 삭제에 성공한 경우, 그리고 등록된 정보가 있다가 제거한 경우에 대한 결과입니다.
     */
    public boolean removeMonth(MonthCalendar cal) {
        // MonthCalendar's month is 0-based, and keys use 1-based months.
        return removeImage(buildKey(cal.year, cal.month + 1));
    }
    /**
     * 배경 등록 정보를 해제한다.
     *
     * @param key 이미지 이름을 제거하고자 하는 지정된 달을 나타내는 캐시 키입니다.
     * @return boolean : 삭제에 성공한 경우, 그리고 등록된 정보가 있다가 제거한 경우에 대한 결과입니다.
     */
    public boolean removeImage(String key) {
        // If the DB removal fails, the cache and the file are left as they are.
        if (Settings2.removeSetting(key)) {
            String path = (String)pathMap.remove(key);
            FileUtils.deleteFile(path);
            names.remove(FileUtils.getFileName(path));
            return true;
        }
        return false;
    }

    // ==== [[ 배경 등록 정보 사용 작업을 수행한다. ]] ====
    /**
     * 지정된 년월에 대한 캐시 키를 생성하여 리턴한다.
     */
    public String buildKey(int year, int month) {
        // Example: 2024 and 3 give "calbgimg202403". The zero padding keeps every key the same
        // length, so the load LIKE query matches them.
        return "calbgimg" + String.format("%d%02d", year, month);
    }
    /**
     * 지정된 달에 대한 등록된 전체 경로를 반환한다.
     */
    public String getPath(int year, int month) {
        return (String)pathMap.get(buildKey(year, month));
    }
    /**
     * 설정된 이름에 대한 배경 등록 정보의 포함 여부를 알려준다.
     *
     * @param name : 확인하고자 하는 이름.
     * @return boolean : 등록된 이미지인 경우
     */
    public boolean containsName(String name) {
        if (name != null) {return names.contains(name);}
        return false;
    }

    // ==== [[ 배경 등록 정보 초기화 작업을 수행한다. ]] ====
    /**
     * (초기화) 배경 등록 이미지 정보를 DB에서 읽어서, 실제 파일이 있는 경우 pathMap 변수(메모리)에 저장한다.
     *
     * @param context : 컨텍스트입니다.
     * @return int : 로드된 이미지에 대한 개수입니다.
     */
    public int load(Context context) {
        // <경로 설정> 먼저 이미지 저장 디렉토리 확인 작업을 수행한다.
        directory = FileUtils.getFilesSubDirPath(context, "image", true);

        // <데이터 로드> 파일명을 로드하여, 실제 경로(전체 경로)를 구성한다.
        pathMap.clear();
        names.clear();
        String keyname, filename, filepath;
        Cursor cursor = DatabaseHelper.getInstance(context).rawQuery("SELECT keyname,text_value FROM setting WHERE keyname LIKE 'calbgimg%'");
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do { // keyname, text_value
                    keyname = cursor.getString(0);
                    filename = cursor.getString(1);
                    // directory must end with a separator, because file names are appended to it
                    // directly.
                    filepath = directory + filename;
                    // Rows whose file is missing are skipped, so the returned count covers only
                    // files that exist.
                    if (!FileUtils.isFile(filepath)) {continue;}
                    pathMap.put(keyname, filepath);
                    names.add(filename);
                } while (cursor.moveToNext());
            }
            CursorUtils.closeCursor(cursor);
        }
        return pathMap.size();
    }
}
