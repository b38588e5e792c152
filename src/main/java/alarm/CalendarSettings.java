package alarm;

import android.content.Context;

import db.DatabaseHelper;

/**
 * 日历信息对象设置类。
 *
 */
public abstract class CalendarSettings {

    /**
     * Starts as null, so init creates the helper bound to the given context.
     */
    private static DatabaseHelper settings = null;

    /**
     * 初始化日历对象设置。
     */
    public static void init(Context context) {
        if (settings == null) {
            settings = DatabaseHelper.create(context);
        }
    }


}
