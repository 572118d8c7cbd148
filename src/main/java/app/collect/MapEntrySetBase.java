package app.collect;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

/* Set of map entries: lookups and removals only accept Map.Entry elements. */
public abstract class MapEntrySetBase extends AbstractMutableSet {
    public abstract boolean deleteEntry(Map.Entry entry);

    public abstract boolean matchesEntry(Map.Entry entry);

    /**
     * Any non-entry object, null included, is reported absent instead of throwing.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Map.Entry) {
            return containsEntry((Map.Entry) obj);
        }
        return false;
    }

    /**
     * Unlike contains, this rejects null through Intrinsics before delegating.
     */
    public final boolean containsEntry(Map.Entry element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return matchesEntry(element);
    }

    /**
     * Non-entry objects are never removed and give false.
     */
    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Map.Entry) {
            return deleteEntry((Map.Entry) obj);
        }
        return false;
    }
}
