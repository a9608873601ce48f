// Stand-in for Android-AlertView (com.bigkoo.alertview): only the members this app calls.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet, shown as a plain {@link android.app.AlertDialog}: its list holds the
 * destructive entries, then the other entries, then the cancel entry (when given). Tapping an entry
 * dismisses the dialog and reports the position to the listener (-1 for cancel, others counted from
 * 0 over destructive then others). Dismissing it without a choice (back key or outside tap, when
 * cancelable) reports nothing. Under Robolectric the dialog is
 * {@code ShadowAlertDialog.getLatestAlertDialog()}, whose list items can be clicked.
 */
public class AlertView {

    /** Only the action sheet (a list of entries) is used by this app. */
    public enum Style {
        ActionSheet
    }

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> entries = new ArrayList<String>();
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private boolean cancelable = true;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        if (context == null) {
            throw new IllegalArgumentException("AlertView needs a Context");
        }
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            for (String s : destructive) entries.add(s);
        }
        if (others != null) {
            for (String s : others) entries.add(s);
        }
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public AlertView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        final List<String> items = new ArrayList<String>(entries);
        final boolean hasCancel = !TextUtils.isEmpty(cancel);
        if (hasCancel) items.add(cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A dialog list and a dialog message exclude each other, so title and message share the
        // title line.
        String heading = TextUtils.isEmpty(title) ? msg
                : (TextUtils.isEmpty(msg) ? title : title + "\n" + msg);
        if (!TextUtils.isEmpty(heading)) builder.setTitle(heading);
        builder.setCancelable(cancelable);
        builder.setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int position = (hasCancel && which == items.size() - 1) ? -1 : which;
                if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, position);
            }
        });
        builder.show();
    }
}
