/*
 * Gives subclasses a generic findViewById and splits each runtime permission result into granted
 * and denied lists, which it passes to two hooks that do nothing unless overridden.
 */
package com.torteren.led.call.flash;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * The return type is inferred from the caller's variable, so asking for the wrong view type
     * fails with ClassCastException at the call site.
     */
    protected <E extends View> E findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //按授权结果分组后回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();

        // Any result other than denied counts as granted.
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied.add(permissions[i]);
            } else {
                granted.add(permissions[i]);
            }
        }

        // The granted hook always runs before the denied one, and both run even with an empty
        // list; e.g. [A, B] with [GRANTED, DENIED] gives granted [A] and denied [B].
        this.onPermissionsGranted(requestCode, granted);
        this.onPermissionsDenied(requestCode, denied);
    }
}
