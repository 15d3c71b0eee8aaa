package ak.im.sdk.manager;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Stateless list merger: passes both lists to SyncManager.mergeList and always returns the
 * second list.
 */
public final class ListMerger implements BiFunction {
    public static final ListMerger INSTANCE = new ListMerger();

    private ListMerger() {
    }

    @Override
    public final Object apply(Object first, Object second) throws Exception {
        List firstList = (List) first;
        List secondList = (List) second;
        SyncManager.mergeList(firstList, secondList);
        return secondList;
    }
}
