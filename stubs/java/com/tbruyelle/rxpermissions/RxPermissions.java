// Stand-in for RxPermissions 0.9 (RxJava 1): asks Android for runtime permissions and answers
// true when every requested permission is granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Checks every permission lazily at subscription and emits true at once when all are granted.
 * Otherwise it finds or adds a headless fragment under the tag, stores a subject under the next
 * request code (kept within 0..255), and asks the system. The fragment's result callback removes
 * that subject and emits true only for a non-empty, all-granted result, then completes.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                return Observable.just(true);
            }
            PermissionFragment fragment = fragment();
            PublishSubject<Boolean> subject = PublishSubject.create();
            int code = ++fragment.lastCode & 0xff;
            fragment.subjects.put(code, subject);
            fragment.requestPermissions(permissions, code);
            return subject;
        });
    }

    private PermissionFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public static class PermissionFragment extends Fragment {
        final Map<Integer, PublishSubject<Boolean>> subjects = new HashMap<>();
        int lastCode;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> subject = subjects.remove(requestCode);
            if (subject != null) {
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                subject.onNext(granted);
                subject.onCompleted();
            }
        }
    }
}
