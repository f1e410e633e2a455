/*
 * Replaces Toast.makeText so each text toast carries the framework's transient_notification layout
 * with its message TextView set to the text. ReadTest.toasts reads that view back, and setText
 * keeps the text visible to ShadowToast.getTextOfLatestToast.
 */
package com.zenbenor.primaryenglish;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: a device gives apps targeting API 29 or lower a text toast with a view (the app
 * styles its message view); Robolectric's makeText gives none, so this one inflates the
 * framework's own toast layout.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        // getIdentifier returns 0 if the layout is not found, and inflate would then throw.
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        // The view is set before setText so setText has a message view to write into.
        toast.setView(view);
        toast.setDuration(duration);
        toast.setText(text);
        return toast;
    }
}
