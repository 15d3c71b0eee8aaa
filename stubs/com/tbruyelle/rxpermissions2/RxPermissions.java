/*
 * Small replacement of RxPermissions (com.tbruyelle.rxpermissions2, not served). Permissions
 * already held are answered at once; the others are asked for through
 * ActivityCompat.requestPermissions, and the answer is reported when the activity hands its
 * onRequestPermissionsResult on to this object (the app's base activities do).
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    public static final int REQUEST_CODE = 0x7e42;

    private final Activity activity;
    // permissions asked for and not answered yet
    private final Map<String, AsyncSubject<Permission>> pending = new HashMap<>();

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one value: true only when every permission is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions)
                .all(permission -> permission.granted)
                .toObservable();
    }

    /**
     * Emits one Permission for each name, in the order given.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> answers = new ArrayList<>(permissions.length);
            List<String> toAsk = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    answers.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                AsyncSubject<Permission> subject = pending.get(permission);
                if (subject == null) {
                    subject = AsyncSubject.create();
                    pending.put(permission, subject);
                    toAsk.add(permission);
                }
                answers.add(subject);
            }
            if (!toAsk.isEmpty()) {
                ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), REQUEST_CODE);
            }
            return Observable.concat(answers);
        });
    }

    /**
     * The activity's answer. An empty answer means the request was cancelled: everything still
     * pending counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (permissions.length == 0) {
            for (String name : new ArrayList<>(pending.keySet())) {
                answer(name, false);
            }
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            answer(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void answer(String name, boolean granted) {
        AsyncSubject<Permission> subject = pending.remove(name);
        if (subject == null) {
            return;
        }
        boolean rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
        subject.onNext(new Permission(name, granted, rationale));
        subject.onComplete();
    }
}
