/*
 * Wraps Android runtime permissions: hasPermissions checks them, requestPermissions asks for them
 * from an Activity, with a rationale dialog first when the system calls for one, and
 * onRequestPermissionsResult splits the answer and notifies receivers. The host forwards its own
 * permission result to onRequestPermissionsResult with the same requestCode, so callbacks and
 * annotated methods can be matched to the request. Methods annotated with AfterPermissionGranted
 * run only when every permission in the answer was granted.
 */
package com.talrivia.ridecats.common.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talrivia.ridecats.utilities.MLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper: checks permissions, requests them from an Activity, and dispatches
 * the result to PermissionCallbacks and to the methods annotated with AfterPermissionGranted.
 */
public class MPermissions {

    private static final String TAG = "MPermissions";

    /**
     * A receiver implements this to get the lists; each method is called only when its list is
     * non-empty.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Permissions are granted at install time below API 23.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first permission that is not granted; an empty perms list returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host must be an Activity. When the system says a rationale should be shown, it is shown
     * first and the request follows its OK button.
     */
    public static void requestPermissions(final Object host, String rationale,
                                          final int requestCode, final String... perms) {
        // The cast throws ClassCastException for any host that is not an Activity.
        final Activity activity = (Activity) host;
        boolean showRationale = false;
        for (String perm : perms) {
            // A rationale is wanted if the system asks for one for at least one permission; once
            // true, the || skips the remaining checks.
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        // A null or empty rationale skips the dialog even when the system asks for one.
        if (showRationale && rationale != null && !rationale.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is not cancelable, so the request waits for the OK
                            // button.
                            ActivityCompat.requestPermissions(activity, perms, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    /**
     * Sorts the answer into granted and denied lists for each receiver that implements
     * PermissionCallbacks. When nothing was denied, the receiver's methods annotated with
     * AfterPermissionGranted(requestCode) run again.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // Pairs each permission with its result by index; a permission without a result counts as
        // denied, e.g. 3 permissions and 2 results put the third in denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // Every receiver gets the same lists; a receiver that is not a PermissionCallbacks still
        // has its annotated methods run.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // E.g. CAMERA granted and LOCATION denied calls both callbacks but runs no annotated
            // method; an empty answer runs nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // getDeclaredMethods sees only methods declared on the receiver's own class, not inherited
        // ones, in no fixed order; setAccessible lets private ones be called.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
            // Only no-argument methods whose annotation value equals requestCode run; an exception
            // from one is logged and the others still run.
            if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    MLog.e(TAG, "runAnnotatedMethods: " + e);
                }
            }
        }
    }
}
