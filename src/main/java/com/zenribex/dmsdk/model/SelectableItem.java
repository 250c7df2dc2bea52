/*
 * Abstract base giving items a path, a selection flag and one shared sort order.
 */
package com.zenribex.dmsdk.model;

import java.io.Serializable;

public abstract class SelectableItem implements Comparable<DMFile>, Serializable {

    public enum SortBy {
        SORT_BY_NAME_ASC,
        SORT_BY_NAME_DES,
        SORT_BY_TIME_ASC,
        SORT_BY_TIME_DES,
    }

    /**
     * Static and mutable, so one setting applies to all items; it defaults to time, descending.
     */
    public static SortBy mSortBy = SortBy.SORT_BY_TIME_DES;

    public String mPath;

    public boolean selected = false;
}
