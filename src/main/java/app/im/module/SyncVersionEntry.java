package app.im.module;

/**
 * A sync type and the version code last synced for it (a row of sync_info).
 */
public class SyncVersionEntry<K, V> extends KeyValuePair<K, V> {
}
