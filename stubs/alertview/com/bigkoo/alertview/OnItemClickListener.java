// Stand-in for Android-AlertView (com.bigkoo.alertview): only the members this app calls.
package com.bigkoo.alertview;

/**
 * Told which entry of an {@link AlertView} was tapped: -1 for the cancel entry, otherwise the
 * index counted from 0 over the destructive entries and then the other entries.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
