// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), not served here: the headless
// fragment that requests permissions and reports the results. Requests made before it is
// attached are sent from onCreate.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {
    private final Map<Integer, AsyncSubject<Boolean>> results = new HashMap<Integer, AsyncSubject<Boolean>>();
    private final Map<Integer, String[]> unsent = new LinkedHashMap<Integer, String[]>();
    private int lastRequestCode;

    Observable<Boolean> request(String[] permissions) {
        // Each call gets its own code and subject, with codes running 1 to 255 and then wrapping
        // (255 % 255 + 1 = 1). The library's fragment uses one fixed code and keeps a subject per
        // permission name.
        lastRequestCode = lastRequestCode % 0xff + 1;
        AsyncSubject<Boolean> result = AsyncSubject.create();
        results.put(lastRequestCode, result);
        if (getHost() != null) {
            requestPermissions(permissions, lastRequestCode);
        } else {
            unsent.put(lastRequestCode, permissions);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Map.Entry<Integer, String[]> entry : unsent.entrySet()) {
            requestPermissions(entry.getValue(), entry.getKey());
        }
        unsent.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AsyncSubject<Boolean> result = results.remove(requestCode);
        if (result == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        result.onNext(allGranted);
        result.onComplete();
    }
}
