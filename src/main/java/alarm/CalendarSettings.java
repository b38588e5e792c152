package alarm;

import android.content.Context;

import db.DatabaseHelper;

/**
 * 日历信息对象设置类。
 *
 */
public abstract class CalendarSettings {

    /**
     * Starts with a default helper, so init never replaces it unless createDefault returned null.
     */
    private static DatabaseHelper settings = DatabaseHelper.createDefault();

    /**
     * 初始化日历对象设置。
     */
    public static void init(Context context) {
        if (settings == null) {
            settings = DatabaseHelper.create(context);
        }
    }


}
