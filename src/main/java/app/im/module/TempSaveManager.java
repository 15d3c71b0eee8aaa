package app.im.module;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the unsent text typed in each chat, keyed by the chat's user name or JID, for the life
 * of the process.
 */
public class TempSaveManager {
    private final Map<String, CharSequence> tempSaveMap = Collections.synchronizedMap(new HashMap<>());

    private TempSaveManager() {
    }

    private static class InstanceHolder {
        static final TempSaveManager INSTANCE = new TempSaveManager();
    }

    public static TempSaveManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The live map; callers add, read and remove drafts on it directly.
     */
    public Map<String, CharSequence> getTempSaveMapList() {
        return tempSaveMap;
    }
}
