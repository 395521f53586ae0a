/*
 * Runs a real-name verification form inside a host activity, acting as its proxy. onCreate
 * inflates the layout and wires the name and ID fields, the keyboard's Done key, the confirm
 * button and the back icon. Both the Done key and the button go through
 * checkAndSendIdentification, which checks lengths and only then calls sendIdentificationInfo to
 * post the data through GCTeenApi. The status in the server reply decides what happens next: the
 * screen finishes and notifies the callback, a pending-review dialog appears, or an error toast is
 * shown. onResume and onPause share displayTime to report how long the form stayed visible.
 */
package com.quaveza.gcenter.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveza.gcenter.base.api.base.BasicApiException;
import com.quaveza.gcenter.base.api.base.BasicResponse;
import com.quaveza.gcenter.base.api.base.IRequestCallback;
import com.quaveza.gcenter.base.interfaces.ActivityProxy;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.base.utils.GCThreadUtils;
import com.quaveza.gcenter.common.R;
import com.quaveza.gcenter.common.api.GCTeenApi;
import com.quaveza.gcenter.common.beans.GCSaveIdModel;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;
import com.quaveza.gcenter.common.utils.GBaseReport;
import com.quaveza.gcenter.common.utils.GCEditTextUtils;
import com.quaveza.gcenter.common.utils.GCViewTools;
import com.quaveza.gcenter.common.view.GCenterDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GCCertActivityProxy extends ActivityProxy {
    private ImageView ivBack;
    private Button btnConfirm;
    private EditText editName;
    private EditText editIdentify;
    private WeakReference<Activity> activityRef;
    /**
     * Receives code 0 when verification is accepted or pending review. It may be null, so every
     * call site checks it first.
     */
    private IBase1CallBack<String> callBack;
    /**
     * Holds the pending-review dialog built in the success handler. Each status-2 reply replaces
     * it.
     */
    private GCenterDialog dialog;
    /**
     * Wall-clock start of the current visible period. onResume sets it and onPause subtracts it.
     */
    private long displayTime;
    /**
     * Orientation captured once in onCreate. It only changes what the Done-key listener returns.
     */
    private boolean isLandscape;

    /**
     * The callback is stored as given and may be null. Every later use guards against null.
     */
    public GCCertActivityProxy(IBase1CallBack<String> callBack) {
        this.callBack = callBack;
    }


    @Override
    public void onCreate(final Activity activity, @Nullable Bundle savedInstanceState) {
        activityRef = new WeakReference<>(activity);
        GCViewTools.immerseActivity(activity);
        activity.setContentView(R.layout.gc_sdk_activity_layout_cert);
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        editName = activity.findViewById(R.id.et_name);
        editName.setMaxLines(1);
        editName.setInputType(InputType.TYPE_CLASS_TEXT);
        editName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        GCEditTextUtils.setNoBlankFilter(editName);
        editIdentify = activity.findViewById(R.id.et_identify);
        editIdentify.setMaxLines(1);
        editIdentify.setInputType(InputType.TYPE_CLASS_TEXT);
        // setRawInputType changes only the content type the keyboard sees, so a numeric keyboard
        // appears while the text input type set just above stays otherwise in effect.
        editIdentify.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        editIdentify.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editIdentify.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);
        editIdentify.setMaxEms(18);
        // Caps the ID at 18 characters. With the 15-character minimum in
        // checkAndSendIdentification, accepted ID lengths are 15 to 18.
        editIdentify.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        GCEditTextUtils.showSoftInput(editName);
        GCEditTextUtils.setNoBlankFilter(editIdentify);
        editIdentify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true consumes the Done action. In portrait a submitted form
                    // therefore skips the default Done handling, while in landscape, or when
                    // validation fails, false lets the default handling run.
                    return checkAndSendIdentification(activity) && !isLandscape;
                }
                return false;
            }
        });
        btnConfirm = activity.findViewById(R.id.btn_confirm);
        ivBack = activity.findViewById(R.id.iv_back);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSendIdentification(activity);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before finishing, while the activity's window still exists.
                GCEditTextUtils.hideSoftInput(activity);
                activity.finish();
            }
        });
        // Focus and the soft keyboard are requested again after 200 ms because the showSoftInput
        // call above can come before the window takes focus. The null check covers the case where
        // the fields were never set up.
        GCThreadUtils.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editName != null) {
                    editName.setFocusable(true);
                    editName.setFocusableInTouchMode(true);
                    editName.requestFocus();
                    GCEditTextUtils.showSoftInput(editName);
                }
            }
        }, 200L);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Each resume restarts the timer, so the duration reported on pause covers only the latest
        // visible stretch.
        displayTime = System.currentTimeMillis();
        GBaseReport.reportCertEvent("gcenter_id_cert", "display", null);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        HashMap<String, String> extra = new HashMap<>();
        // Duration in milliseconds as a string. For example, resumed at 1000 and paused at 6500
        // gives "5500".
        extra.put("show_time_long", String.valueOf(System.currentTimeMillis() - displayTime));
        GBaseReport.reportCertEvent("gcenter_id_cert", "leave", extra);
    }

    private boolean checkAndSendIdentification(final Activity activity) {
        boolean sent = false;
        // Only the space character is removed, and this happens before the length checks. For
        // example, "张 三" becomes "张三", whose length of 2 passes.
        String name = editName.getEditableText().toString().replaceAll(" ", "");
        String idCode = editIdentify.getEditableText().toString().replaceAll(" ", "");
        // Checks run in order and stop at the first failure: a name under 2 characters, then an ID
        // under 15 characters. A 14-digit ID shows the ID toast and returns false without sending.
        if (name.length() < 2) {
            GCViewTools.toast(activity, "请输入真实姓名");
        } else if (idCode.length() < 15) {
            GCViewTools.toast(activity, "请输入有效身份证号");
        } else {
            sendIdentificationInfo(activity, name, idCode);
            sent = true;
        }
        return sent;
    }

    private void sendIdentificationInfo(final Activity activity, String name, String idCode) {
        // The click is reported before the request, whatever the outcome.
        GBaseReport.reportCertEvent("gcenter_id_cert", "click", null);
        GCTeenApi.sendCertInfo(activity, name, idCode, new IRequestCallback<BasicResponse<GCSaveIdModel>>() {
            @Override
            public void onSuccess(BasicResponse<GCSaveIdModel> response) {
                GBaseReport.reportCertEvent("gcenter_id_cert", "success", null);
                //认证进度状态 0-通过1-审核不通过;2-审核中;3-未填写/未审核4-不适用版号防沉迷
                GCUserInfoManager.get().loadUserInfo(null);
                if (response == null || response.data == null) {
                    GCViewTools.toast(activity, "服务器异常，请重试");
                } else {
                    // Status 0 and status 4 both count as done. The activity finishes first, and
                    // then the callback is told.
                    if (response.data.edition_cert_status == 4 || response.data.edition_cert_status == 0) {
                        activity.finish();
                        if (callBack != null) {
                            // Only status 0 carries the success text; status 4 passes an empty
                            // string.
                            callBack.onCallBack(0, response.data.edition_cert_status == 0 ? "实名认证成功" : "");
                        }
                    } else if (response.data.edition_cert_status == 2) {
                        //审核中的时候弹框
                        dialog = new GCenterDialog.Builder(activity)
                                .setMessage("")
                                .setConfirmBtnText("我知道了")
                                .setMessage("您的实名信息已提交，平台将于24小时内完成信息审核，若审核不通过，您将需要重新进行实名信息认证；审核期间您可以正常进入游戏游玩！")
                                .setCancelBtnVisible(false)
                                .setConfirmClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.finish();
                                        if (callBack != null) {
                                            callBack.onCallBack(0, "");
                                        }
                                    }
                                }).setShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        GBaseReport.reportCertEvent("gcenter_id_cert_dialog", "exposure",null);
                                    }
                                }).setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        GBaseReport.reportCertEvent("gcenter_id_cert_dialog", "close",null);
                                    }
                                })
                                .build();
                        GCViewTools.showDialog(dialog);
                    } else {
                        GCViewTools.toast(activity, "认证失败，请检查姓名/身份证是否输入正确，并重试");
                    }
                }
            }

            @Override
            public void onFailed(BasicApiException throwable) {
                String info;
                if (throwable != null) {
                    // The server's message is used when an exception is given. Either way, the
                    // same text goes into the failure report and the toast.
                    info = throwable.message;
                } else {
                    info = "实名认证失败";
                }
                HashMap<String, String> errorExtra = new HashMap<>();
                errorExtra.put("error_info", info);
                GBaseReport.reportCertEvent("gcenter_id_cert", "failure", errorExtra);
                GCViewTools.toast(activity, info);
            }

            @Override
            public void onCancel() {
                HashMap<String, String> errorExtra = new HashMap<>();
                // A cancelled request is reported as a failure with a fixed reason, and the user
                // sees a generic network toast.
                errorExtra.put("error_info", "网络取消");
                GBaseReport.reportCertEvent("gcenter_id_cert", "failure", errorExtra);
                GCViewTools.toast(activity, "网络异常，请稍后重试");
            }
        });
    }


    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        super.onBackPressed(activity);
        activity.finish();
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Back is consumed here and finishes the activity directly, so super is called only for
        // other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            return true;
        }
        return super.onKeyDown(activity, keyCode, event);
    }
}
