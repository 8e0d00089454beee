/*
 * Reads and writes long values in the private "download" preferences file, keyed by file name.
 * DownLoadDoc uses it to remember how many bytes of each file it has saved. A single instance is
 * created lazily under the class lock.
 */
package cn.com.bc.pk.sd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：存取SharedPreferences的工具类
 *
 */
public class SharedPreferenceUtil
{
    private static final String USER_PREFERENCE = "download";

    private static SharedPreferenceUtil instant = null;

    private SharedPreferenceUtil()
    {
    }

    public static SharedPreferenceUtil getInstance()
    {
        synchronized (SharedPreferenceUtil.class)
        {
            if (instant == null)
                instant = new SharedPreferenceUtil();

            return instant;
        }
    }

    public SharedPreferences getUserPreference(Context context)
    {
        return context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
    }

    public long getDownLoadedSize(Context context, String fileName)
    {
        SharedPreferences pf = getUserPreference(context);
        // An unknown file name reads as 0, which DownLoadDoc treats as a fresh download.
        long downedSize = pf.getLong(fileName, 0);
        return downedSize;
    }

    public void setDownLoadedSize(Context context, String fileName, long value)
    {
        SharedPreferences pf = getUserPreference(context);
        SharedPreferences.Editor ed = pf.edit();

        ed.putLong(fileName, value);

        // commit writes synchronously, so the value is on disk before the method returns.
        ed.commit();
    }

}
