/*
 * Launch screen that either goes straight to the game activity or first runs a runtime permission
 * flow over Authorize's launch permission map. With isBuildAar true, onCreate starts the game at
 * once. Otherwise a grant starts the game and a refusal shows an explanatory panel. Its
 * permissionOnClick handler re-requests or opens the app's settings page, whose return restarts
 * the check. Back and home key events are consumed throughout.
 */
package com.telmenia.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.authorize.Authorize;
import com.telmenia.util.PermissionUtils;

import java.util.Map;

public class SplashActivity extends Activity {

    private static final String TAG = "##" + SplashActivity.class.getSimpleName();
    private static boolean isBuildAar = true;
    /**
     * Request code for the settings-page round trip; a result carrying it reruns initPermissions.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (isBuildAar) {
            startGame();
        } else {
            initPermissions();
        }
    }

    private void initPermissions() {
        // Stays 0 if the package lookup fails, which sends the flow to the else branch and starts
        // the game without any request.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runtime requests apply only when both the device and the target SDK are Marshmallow (23)
        // or later. requestPermissions returning false means nothing was asked, so the game starts
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            boolean requested = PermissionUtils.requestPermissions(this, Authorize.getInstance().getLaunchPermissionMap(this), PermissionUtils.REQUEST_LAUNCH_PERMISSIONS_CODE, false);
            if(!requested){
                startGame();
            }
        }
        else
        {
            startGame();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,  String permissions[],  int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult:" + requestCode);
        switch (requestCode) {
            case PermissionUtils.REQUEST_LAUNCH_PERMISSIONS_CODE:
                // An empty permissions array, as after an interrupted request, returns without
                // starting the game or showing the panel, leaving the splash on screen.
                if(permissions == null || permissions.length == 0) return;
                // The same launch map as the request is passed, so grants are checked against the
                // same permission set.
                boolean permissionSuccess = PermissionUtils.onRequestPermissionsResult(this, permissions, grantResults, Authorize.getInstance().getLaunchPermissionMap(this));
                if(permissionSuccess){
                    startGame();
                }else{
                    Log.i(TAG, "onRequestPermissionsResult:授权失败");
                    showPermissionView();
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            initPermissions();
        }
    }

    private void startGame(){
        Intent intent = new Intent(SplashActivity.this, AppActivity.class);
        SplashActivity.this.startActivity(intent);
        // Finishing the splash removes it from the back stack, so back in the game never returns
        // here.
        SplashActivity.this.finish();
    }

    private void showPermissionView(){
        //权限提示
        RelativeLayout layout = this.findViewById(R.id.permission_view);
        layout.setVisibility(View.VISIBLE);

        // Each map value describes one permission. Entries missing a title or content are skipped,
        // and each remaining one adds an inflated permission_item row to permission_info_view.
        Map<String, Map<String, String>> permissionInfoMap = PermissionUtils.getPermissionInfoMap(this, Authorize.getInstance().getLaunchPermissionMap(this));
        if(permissionInfoMap != null && !permissionInfoMap.isEmpty()){
            for(Map<String, String> m : permissionInfoMap.values()){
                if(m.isEmpty()) continue;

                String title = m.get("title");
                String content = m.get("content");

                if(title == null || content == null) continue;

                // Rows are appended, not replaced; permissionOnClick clears them, so a later
                // refusal does not stack duplicates.
                LinearLayout infoView = this.findViewById(R.id.permission_info_view);

                LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.permission_item, null);
                if(view != null)
                {
                    TextView textTitle = view.findViewById(R.id.text_title);
                    textTitle.setText(title);
                    TextView textContent = view.findViewById(R.id.text_content);
                    textContent.setText(content);

                    infoView.addView(view);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Both keys are consumed and never reach the base class while the splash is showing.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Hides the panel and clears its rows. While PermissionUtils.noRequestPermission is false it
     * asks again with the last argument true; once it is true, it opens this app's system settings
     * page for a result that reruns the permission check.
     */
    public void permissionOnClick(View view){
        Log.i(TAG, "permissionOnClick");
        RelativeLayout layout = this.findViewById(R.id.permission_view);
        layout.setVisibility(View.GONE);

        LinearLayout infoView = this.findViewById(R.id.permission_info_view);
        infoView.removeAllViews();

        if(!PermissionUtils.noRequestPermission){
            boolean requested = PermissionUtils.requestPermissions(this, Authorize.getInstance().getLaunchPermissionMap(this), PermissionUtils.REQUEST_LAUNCH_PERMISSIONS_CODE, true);
            if(!requested){
                startGame();
            }
        }else{
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }
}
