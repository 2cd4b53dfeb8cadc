/*
 * install must run before each test, as the @Before methods do. It sets DatabaseManager's static
 * mInstance to null by reflection, and it calls destroy on any SoundEventManager still held in
 * mSelf.
 */
package jp.co.belsatia.at.atscanlite;

import java.lang.reflect.Field;

import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.sound.SoundEventManager;

/**
 * Each test is a fresh install: the process-wide database and microphone singletons are let go, as
 * a new process would.
 */
public final class Fresh {
    private Fresh() {
    }

    public static void install() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field sound = SoundEventManager.class.getDeclaredField("mSelf");
        sound.setAccessible(true);
        if (sound.get(null) != null) {
            ((SoundEventManager) sound.get(null)).destroy();
        }
    }
}
