// Stand-in for the vendor feedback SDK's FeedbackAPI: hands out a feedback page (a text box) and
// reports it ready through the caller's callback.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    public static Activity activity;
    private static Fragment sFragment;

    // The stand-in serves its page locally, so there is no account to set up.
    public static void init(Context context, String appKey, String appSecret) {
    }

    public static Fragment getFeedbackFragment() {
        if (sFragment == null) {
            sFragment = new FeedbackFragment();
        }
        return sFragment;
    }

    public static void setFeedbackFragment(final Callable<?> success, final Callable<?> fail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (success != null) {
                    success.call();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static void cleanFeedbackFragment() {
        sFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    public static class FeedbackFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            EditText text = new EditText(inflater.getContext());
            text.setGravity(Gravity.TOP | Gravity.START);
            text.setHint("Feedback");
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return text;
        }
    }
}
