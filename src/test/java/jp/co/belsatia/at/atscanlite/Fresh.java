package jp.co.belsatia.at.atscanlite;

import java.lang.reflect.Field;

import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;

/** Each test is a fresh install: the process-wide database singleton is let go, as a new process would. */
public final class Fresh {
    private Fresh() {
    }

    public static void install() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
