// Stand-in for the vendor feedback SDK's FeedbackAPI: hands out a feedback page (a text box and a
// send button) and reports it ready through the caller's callback. Send posts the typed text to the
// feedback receiver, http://logs.vendor.example/feedback (the cloud stand-in, standin.cloud.Cloud);
// an empty text is not sent.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
            LinearLayout page = new LinearLayout(inflater.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            EditText text = new EditText(inflater.getContext());
            text.setGravity(Gravity.TOP | Gravity.START);
            text.setHint("Feedback");
            page.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            Button send = new Button(inflater.getContext());
            send.setText("发送");
            send.setOnClickListener(v -> {
                String typed = text.getText().toString().trim();
                if (!typed.isEmpty()) {
                    new Thread(() -> {
                        if (post(typed)) {
                            text.post(() -> text.setText(""));
                        }
                    }).start();
                }
            });
            page.addView(send);
            return page;
        }
    }

    /** Posts the text to the feedback receiver; true when it took it. */
    static boolean post(String text) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://logs.vendor.example/feedback").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
