/*
 * Requests Android runtime permissions described by a map from permission name to a required flag,
 * then interprets the grant results against that same map. requestPermissions gathers the
 * ungranted permissions and asks for all of them in one dialog under a request code; the Activity
 * passes the answer back to onRequestPermissionsResult. If a required permission is refused and
 * the system will no longer show its rationale, the static noRequestPermission flag is set, and
 * nothing here resets it. getPermissionInfoMap fetches Util.getPermissionInfo for each required
 * permission's group, for display.
 */
package com.telmenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    /**
     * Passing one of these codes to requestPermissions lets the Activity's result callback tell
     * which request it is answering.
     */
    public static final int REQUEST_LAUNCH_PERMISSIONS_CODE = 100;
    public static final int REQUEST_CAMERA_PERMISSION_CODE = 101;
    public static final int REQUEST_PHONE_PERMISSION_CODE = 102;
    public static final int REQUEST_STORAGE_PERMISSION_CODE = 103;
    private static final String TAG = "PermissionUtils";
    public static boolean noRequestPermission = false;

    /**
     * Returns true only when a dialog was actually requested. It returns false for a null or empty
     * map, or when every entry is already granted or filtered out. With isNonMustFilter true, an
     * ungranted entry whose value is false is skipped. Every value must be non-null, because it is
     * unboxed to boolean.
     */
    public static boolean requestPermissions(Activity activity, Map<String, Boolean> permissionMap, int requestCode, boolean isNonMustFilter) {
        if (permissionMap == null || permissionMap.isEmpty()) {
            return false;
        }

        List<String> permissionList = new ArrayList<>();
        Iterator<Map.Entry<String, Boolean>> iterator = permissionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            String key = entry.getKey();
            boolean isRequired = entry.getValue();

            // Skips a name that is already queued, so it is not requested twice in one dialog.
            if (isPermissionInList(permissionList, key)) {
                continue;
            }
            int permissionState = ActivityCompat.checkSelfPermission(activity, key);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                if (isNonMustFilter && !isRequired) {
                    Log.i(TAG, "requestPermissions 不申请非必要权限："+key);
                    continue;
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    permissionList.add(key);
                }else {
                    permissionList.add(key);
                }
                Log.i(TAG, "requestPermissions 需要申请权限："+key);
            }
        }
        // Nothing is left to ask for, so it returns false without showing a dialog.
        if (permissionList.size() == 0) {
            return false;
        }
        Log.i(TAG, "requestPermissions 需要申请权限数量："+permissionList.size());
        // ActivityCompat.requestPermissions takes a String array, so the list is copied into one
        // of exactly its size.
        String[] permissionsArray = new String[permissionList.size()];
        permissionList.toArray(permissionsArray);
        ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
        return true;
    }

    /**
     * Linear scan with equals. value must be non-null, since equals is called on it; an empty list
     * gives false.
     */
    public static boolean isPermissionInList(List<String> list, String value) {
        if (list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                if (value.equals(list.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true 需要申请权限，false 不需要
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        int permissionState = ActivityCompat.checkSelfPermission(activity, permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "requestPermission 申请权限："+permission);
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
            return true;
        }
        return false;
    }

    /**
     * @return isGranted
     */
    public static boolean onRequestPermissionsResult(Activity activity, String[] permissions,
                                                     int[] grantResults, Map<String, Boolean> permissionMap) {
        boolean isGranted = grantResults.length > 0; // 取消授权框时结果为空，不算授权
        for (int i=0;i<grantResults.length;++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissionMap.get(permissions[i])) {
                // After a denial, false here means further requests will not show a dialog, which
                // is the state the flag records.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    noRequestPermission = true;
                    Log.i(TAG, "授权失败，并且选了不再提示:"+permissions[i]);
                } else {
                    Log.i(TAG, "授权失败:"+permissions[i]);
                }
                //如果未授予某一权限，返回即可
                return false;
            }
        }
        return isGranted;
    }

    /**
     * Returns null when the map is null or empty, or when no required entry yields info. Otherwise
     * it maps each group name (or the permission itself when getPermissionGroup finds no group) to
     * its info. When two permissions share a group, the first info fetched is kept.
     */
    public static Map<String, Map<String, String>> getPermissionInfoMap(Context context, Map<String, Boolean> permissionMap) {
        if (permissionMap == null || permissionMap.isEmpty()) {
            return null;
        }

        Map<String, Map<String, String>> map = null;
        Iterator<Map.Entry<String, Boolean>> iterator = permissionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            String key = entry.getKey();
            boolean isRequired = entry.getValue();

            if (!isRequired){
                continue;
            }
            key = getPermissionGroup(key);
            Map<String, String> permissionInfo = Util.getPermissionInfo(context, key);
            if (permissionInfo == null) {
                continue;
            }
            // The map is created only once there is something to add, so a result with no entries
            // stays null.
            if (map == null) {
                map = new HashMap<String, Map<String, String>>();
            }
            if (map.get(key) == null) {
                map.put(key, permissionInfo);
            }
        }
        return map;
    }

    /**
     * True only when both read and write external storage are granted.
     */
    public static boolean getStoragePermissionIsGranted(Context context){
        boolean readGranted = ActivityCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        boolean writeGranted = ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        return readGranted && writeGranted;
    }

    public static boolean getPhonePermissionIsGranted(Context context){
        return ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each check uses ==, so only the same String instance matches; the Manifest constants and
     * string literals are interned. Anything unmatched is returned unchanged.
     */
    public static String getPermissionGroup(String permission) {
        if (permission == android.Manifest.permission.READ_CALENDAR || permission == android.Manifest.permission.WRITE_CALENDAR) {
            return android.Manifest.permission_group.CALENDAR;
        } else if (permission == android.Manifest.permission.CAMERA) {
            return android.Manifest.permission_group.CAMERA;
        } else if (permission == android.Manifest.permission.READ_CONTACTS
                || permission == android.Manifest.permission.WRITE_CONTACTS
                || permission == android.Manifest.permission.GET_ACCOUNTS) {
            return android.Manifest.permission_group.CONTACTS;
        } else if (permission == android.Manifest.permission.ACCESS_FINE_LOCATION || permission == android.Manifest.permission.ACCESS_COARSE_LOCATION) {
            return android.Manifest.permission_group.LOCATION;
        } else if (permission == android.Manifest.permission.RECORD_AUDIO) {
            return android.Manifest.permission_group.MICROPHONE;
        } else if (permission == android.Manifest.permission.READ_PHONE_STATE
                || permission == android.Manifest.permission.CALL_PHONE
                || permission == android.Manifest.permission.READ_CALL_LOG
                || permission == android.Manifest.permission.WRITE_CALL_LOG
                || permission == "com.android.voicemail.permission.ADD_VOICEMAIL"
                || permission == android.Manifest.permission.USE_SIP
                || permission == android.Manifest.permission.PROCESS_OUTGOING_CALLS) {
            return android.Manifest.permission_group.PHONE;
        } else if (permission == android.Manifest.permission.BODY_SENSORS) {
            return android.Manifest.permission_group.SENSORS;
        } else if (permission == android.Manifest.permission.SEND_SMS
                || permission == android.Manifest.permission.RECEIVE_SMS
                || permission == android.Manifest.permission.READ_SMS
                || permission == android.Manifest.permission.RECEIVE_WAP_PUSH
                || permission == android.Manifest.permission.RECEIVE_MMS) {
            return android.Manifest.permission_group.SMS;
        } else if (permission == android.Manifest.permission.READ_EXTERNAL_STORAGE
                || permission == android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            return android.Manifest.permission_group.STORAGE;
        }

        return permission;
    }
}
