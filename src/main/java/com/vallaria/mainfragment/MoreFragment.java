/*
 * Runs the settings screen as an activity. It offers a push-notification toggle, feedback and
 * support screens, an update check, an image-cache size with a clear action, the app version and a
 * logout button. initData reads the stored push flag and shows the version, then calcCache fetches
 * the cache size through the progress dialog and writes it in megabytes. The push flag and the
 * saved password live in MoreViewModel's stored parameters, and logout also clears the shared
 * GlobalSetting.user. A successful logout ends the activity with RESULT_OK for the screen that
 * started it.
 */
package com.vallaria.mainfragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.DevloperActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.setting.FeedbackActivity;
import com.vallaria.utils.DownloadNewSoft;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.ImageLoadingUtils;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.BaseViewModel;
import com.vallaria.viewmodel.MoreViewModel;

public class MoreFragment extends BaseActivity {

    LinearLayout ll_setting_msgtip, ll_setting_feedback, ll_setting_aboutus, ll_setting_chk_update, ll_setting_clearcache;
    TextView txv_more_msgtip, txv_more_clear, txv_more_version;
    Button btnLogout;
    /**
     * Created in initData. The push toggle and logout handlers read or write its stored
     * parameters, so those clicks depend on initData having run.
     */
    MoreViewModel moreViewModel;

    /**
     * Holds whichever confirm dialog was opened last (clear cache or logout) so that dialog's
     * button can dismiss it. Opening one replaces the reference to the other.
     */
    Dialog mDlg;


    @Override
    public void onBaseCreate() {
        setContentView(R.layout.fragment_more);

    }

    @Override
    public void initConrol() {

        ll_setting_msgtip = findLinearLayoutViewById(R.id.ll_setting_msgtip);
        ll_setting_feedback = findLinearLayoutViewById(R.id.ll_setting_feedback);
        ll_setting_aboutus = findLinearLayoutViewById(R.id.ll_setting_aboutus);
        ll_setting_chk_update = findLinearLayoutViewById(R.id.ll_setting_chk_update);
        ll_setting_clearcache = findLinearLayoutViewById(R.id.ll_setting_clearcache);
        txv_more_clear = findTextViewById(R.id.txv_more_clear);
        txv_more_msgtip = findTextViewById(R.id.txv_more_msgtip);
        txv_more_version = findTextViewById(R.id.txv_more_version);
        btnLogout = findButtonViewById(R.id.btn_mine_logout);

        ll_setting_msgtip.setOnClickListener(ll_setting_msgtip_onClicked());
        ll_setting_feedback.setOnClickListener(ll_setting_feedback_onClicked());
        ll_setting_aboutus.setOnClickListener(ll_setting_aboutus_onClicked());
        ll_setting_chk_update.setOnClickListener(ll_setting_chk_update_onClicked());
        ll_setting_clearcache.setOnClickListener(ll_setting_clearcache_onClicked());
        btnLogout.setOnClickListener(btn_Loginout_onClicked());

    }

    @Override
    public void initData() {

        moreViewModel = new MoreViewModel();

        // The label comes from the stored flag, not from the push service. The two agree only as
        // far as the toggle below keeps them in step.
        if (moreViewModel.getBooleanParamValue(moreViewModel.PN_PUSH)) {
            txv_more_msgtip.setText("消息提醒(已开启)");
        } else {
            txv_more_msgtip.setText("消息提醒(已关闭)");
        }


        // Example: a version string of 1.2 is shown as 版本:v1.2.
        txv_more_version.setText("版本:v" + Utility.getAppVersion(mCtx));


        calcCache();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 计算缓存大小
     */
    private void calcCache() {
        mProgressDlg.showDialog(new EventsInProgressDlg() {
            public Object doInBackground(String... arg0) {

                return ImageLoadingUtils.getCacheSize();
            }

            public void onMainExecute(Object result) {
                long lSize = Utility.getSafeLong(result);
                // The size is treated as bytes and divided by 1024 twice. For example, 1572864
                // becomes 1.5 and is shown with one decimal as 清空缓存(1.5M).
                txv_more_clear.setText(String.format("清空缓存(%.1fM)", lSize / 1024f / 1024f));
            }
        }, false);
    }

    /**
     * 消息提示
     */
    private View.OnClickListener ll_setting_msgtip_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored flag decides the direction. The push service is switched, the label
                // updated, and the new value then saved.
                if (moreViewModel.getBooleanParamValue(moreViewModel.PN_PUSH)) {
                    PushManager.getInstance().turnOffPush(mCtx);
                    txv_more_msgtip.setText("消息提醒(已关闭)");
                    moreViewModel.updateSystemParam(moreViewModel.PN_PUSH, BaseViewModel.PV_NO);
                } else {
                    PushManager.getInstance().turnOnPush(mCtx);
                    txv_more_msgtip.setText("消息提醒(已开启)");
                    moreViewModel.updateSystemParam(moreViewModel.PN_PUSH, BaseViewModel.PV_YES);
                }
            }
        };
    }

    /**
     * 意见反馈
     */
    private View.OnClickListener ll_setting_feedback_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, FeedbackActivity.class);
                mCtx.startActivity(intent);
            }
        };
    }

    /**
     * 关于我们
     */
    private View.OnClickListener ll_setting_aboutus_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, DevloperActivity.class);
                mCtx.startActivity(intent);
            }
        };
    }

    /**
     * 检查更新
     */
    private View.OnClickListener ll_setting_chk_update_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadNewSoft.downloadVersion(mCtx, "", true);
            }
        };
    }

    /**
     * 清空缓存
     */
    private View.OnClickListener ll_setting_clearcache_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg = Utility.showMessage(mCtx, "确定要清空缓存？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageLoadingUtils.clearCache();
                        // The label is reset to zero directly rather than by running calcCache
                        // again.
                        txv_more_clear.setText(String.format("清空缓存(0.0M)"));
                        mDlg.dismiss();
                    }
                });
            }
        };
    }

    /**
     * 注销
     */
    private View.OnClickListener btn_Loginout_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg = Utility.showMessage(mCtx, "确定要退出登录？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is closed first, and logout then shows its own
                        // progress dialog.
                        mDlg.dismiss();
                        logout();
                    }
                });
            }
        };
    }

    /**
     * 退出登录
     */
    private void logout() {
        mProgressDlg.showDialog(new EventsInProgressDlg() {
            public Object doInBackground(String... arg0) {
                return moreViewModel.logout();
            }

            public void onMainExecute(Object result) {
                // On success the shared user is cleared, RESULT_OK goes back to the starting
                // screen and the activity finishes. The saved password is then blanked so
                // MineFragment's autoLogin skips next time. Any other result shows ERROR_MSG and
                // leaves the session as it was.
                if (Utility.getSafeBoolean(result)) {
                    GlobalSetting.user = null;
                    setResult(RESULT_OK);
                    finish();
                    moreViewModel.updateSystemParam(moreViewModel.PN_USERPWD, "");
                } else
                    Utility.showMessage(mCtx, moreViewModel.ERROR_MSG);
            }
        });
    }
}
