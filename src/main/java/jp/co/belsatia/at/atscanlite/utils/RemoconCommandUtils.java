/*
 * Finds the lowest free command number for a remote-control device identified by MAC address,
 * reading the commands already stored for it from the database. Both methods work the same way and
 * differ only in the upper limit, IREMOCON_MAX_COMMAND or SMART_REMOCON_MAX_COMMAND.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;

public class RemoconCommandUtils {

    /**
     * Negative error results, distinct from any valid command number, since valid numbers start at
     * 1.
     */
    public static final int DB_ERROR = -1;
    public static final int MAX_ERROR = -2;

    public static int iRemoconCommandSquence(Context context, RemoconSettingData remoconSettingData) {
        ArrayList<RemoconCommandData> commandList = DatabaseManager.getInstance(context)
                .getRemoconCommandListWithMacAdress(remoconSettingData.macAddress);

        if (commandList == null) {
            return DB_ERROR;
        }

        HashMap<Integer, Integer> squenceMap = new HashMap<>();

        // The map serves as a set of taken numbers. Negative commands are skipped, and 0 is stored
        // but never checked because the search starts at 1.
        for (RemoconCommandData data : commandList) {
            if (data.command >= 0) {
                squenceMap.put(new Integer(data.command), new Integer(data.command));
            }
        }

        int command;

        // Stops at the first gap, e.g. taken numbers {1, 2, 4} give 3. If every number from 1 to
        // the maximum is taken, the loop ends one past the maximum.
        for (command = 1; command < (RemoconConst.IREMOCON_MAX_COMMAND + 1); command++) {
            if (squenceMap.get(new Integer(command)) == null) {
                break;
            }
        }

        if (command == (RemoconConst.IREMOCON_MAX_COMMAND + 1)) {
            return MAX_ERROR;
        }

        return command;
    }

    public static int smartRemoconCommandSquence(Context context, String macAdress) {
        ArrayList<RemoconCommandData> commandList = DatabaseManager.getInstance(context)
                .getRemoconCommandListWithMacAdress(macAdress);

        if (commandList == null) {
            return DB_ERROR;
        }

        HashMap<Integer, Integer> squenceMap = new HashMap<>();

        for (RemoconCommandData data : commandList) {
            if (data.command >= 0) {
                squenceMap.put(new Integer(data.command), new Integer(data.command));
            }
        }

        int command;

        // Same search as above, using the smart remote limit.
        for (command = 1; command < (RemoconConst.SMART_REMOCON_MAX_COMMAND + 1); command++) {
            if (squenceMap.get(new Integer(command)) == null) {
                break;
            }
        }

        if (command == (RemoconConst.SMART_REMOCON_MAX_COMMAND + 1)) {
            return MAX_ERROR;
        }

        return command;
    }
}
