/*
 * Static logging helpers that write to Logcat only when a context is given and its debug_log
 * boolean resource is true, tagging each line with the caller's simple class name. The overload of
 * e that takes a Throwable also stores the error in the database through DatabaseManager, whatever
 * the debug flag is set to, and trims the stored list to ErrorLogConst.MAX_ERROR_LOG.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.ErrorLogConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.ErrorLogData;

public class LogUtils {
    private LogUtils() {
    }

    public static void d(Context context, Class<?> cls, String msg) {
        if (context != null) {
            if (context.getResources().getBoolean(R.bool.debug_log)) {
                Log.d(cls.getSimpleName(), msg);
            }
        }
    }

    public static void i(Context context, Class<?> cls, String msg) {
        if (context != null) {
            if (context.getResources().getBoolean(R.bool.debug_log)) {
                Log.i(cls.getSimpleName(), msg);
            }
        }
    }

    public static void e(Context context, Class<?> cls, String msg) {
        if (context != null) {
            if (context.getResources().getBoolean(R.bool.debug_log)) {
                Log.e(cls.getSimpleName(), msg);
            }
        }
    }

    public static void e(Context context, Class<?> cls, String msg, Throwable tr) {
        if (context != null) {
            if (context.getResources().getBoolean(R.bool.debug_log)) {
                Log.e(cls.getSimpleName(), msg, tr);
            }
        }

        // Any failure while storing or trimming, including a null context or throwable, is
        // swallowed here so this block never throws.
        try {
            ErrorLogData logData = new ErrorLogData(
                    -1,
                    cls.getSimpleName(),
                    msg,
                    tr.toString(),
                    null,
                    null
            );

            DatabaseManager.getInstance(context).insertErrorLog(logData);

            ArrayList<ErrorLogData> logDataList = DatabaseManager.getInstance(context).getErrorLogList();

            if (logDataList != null && logDataList.size() > ErrorLogConst.MAX_ERROR_LOG) {

                // Deletes the surplus entries from the front of the list, in the order
                // getErrorLogList returns them; e.g. with three more than the maximum stored, the
                // first three are removed.
                int deleteCount = logDataList.size() - ErrorLogConst.MAX_ERROR_LOG;
                for (int i = 0; (i < logDataList.size() && i < deleteCount); i++) {
                    DatabaseManager.getInstance(context).deleteErrorLog(logDataList.get(i).id);
                }
            }
        } catch (Throwable t) {
            return;
        }
    }
}
