/*
 * Drives the account screen. It binds the avatar, the login label, two count badges and the order,
 * cart, address, favourites and support entries, then keeps them in step with the shared
 * GlobalSetting.user. A null user means nobody is logged in, and entries that need an account send
 * the user to LoginActivity instead. About three seconds after initData, autoLogin reads the saved
 * name and password from MineViewModel. If both exist, thread_login fetches a UserInfoModel,
 * stores it in GlobalSetting.user and refreshes the label and badges. onResume repeats that
 * refresh, so changes other screens make to the shared user show when this screen returns.
 */
package com.vallaria.mainfragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytfish.extend.BadgeView;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.mine.AddressMgrActivity;
import com.vallaria.mine.LoginActivity;
import com.vallaria.mine.MyPurchaseActivity;
import com.vallaria.mine.OrderActivity;
import com.vallaria.model.ConstValue;
import com.vallaria.model.OrderEnum;
import com.vallaria.model.UserInfoModel;
import com.vallaria.pocketbuy.DevloperActivity;
import com.vallaria.pocketbuy.MainActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

public class MineFragment extends BaseFragment {

    ImageView imgUseHeader;
    /**
     * Badges over the two dispatch entries. Each is hidden unless the user's matching count is
     * above zero.
     */
    BadgeView bv_mine_wait, bv_mine_waiting;
    TextView txv_mine_login;
    LinearLayout ll_mine_myorder, ll_mine_mypurchase, ll_mine_myaddr, ll_mine_mycollection;
    RelativeLayout rl_mine_waited, rl_mine_waiting, rl_mine_kf;
    ImageView img_setting;
    /**
     * Created in initData. autoLogin and onLogout both call it, so neither may run before
     * initData.
     */
    MineViewModel mineViewModel = null;
    /**
     * Keeps the logout confirm dialog so its own button listener can dismiss it.
     */
    Dialog mDlg;


    @Override
    public View setView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void initControl(View view) {

        imgUseHeader = findImageViewById(R.id.imgUseHeader);
        txv_mine_login = findTextViewById(R.id.txv_mine_login);
        // The label and the avatar get the same kind of listener, so tapping either one opens
        // login, and does so only while no user is set.
        txv_mine_login.setOnClickListener(txv_mine_login_onClicked());
        imgUseHeader.setOnClickListener(txv_mine_login_onClicked());
        img_setting = findImageViewById(R.id.img_setting);
        img_setting.setOnClickListener(img_setting_onClicked());

        bv_mine_wait = (BadgeView) view.findViewById(R.id.bv_mine_wait);
        bv_mine_waiting = (BadgeView) view.findViewById(R.id.bv_mine_waiting);


        ll_mine_myorder = findLinearLayoutById(R.id.ll_mine_myorder);
        ll_mine_mypurchase = findLinearLayoutById(R.id.ll_mine_mypurchase);
        ll_mine_myaddr = findLinearLayoutById(R.id.ll_mine_myaddr);
        ll_mine_mycollection = findLinearLayoutById(R.id.ll_mine_mycollection);
        rl_mine_waited = findRelativeLayoutById(R.id.rl_mine_waited);
        rl_mine_waiting = findRelativeLayoutById(R.id.rl_mine_waiting);
        rl_mine_kf = findRelativeLayoutById(R.id.rl_mine_kf);

        ll_mine_myorder.setOnClickListener(ll_mine_myorder_onClicked());
        ll_mine_mypurchase.setOnClickListener(ll_mine_mypurchase_onClicked());
        ll_mine_myaddr.setOnClickListener(ll_mine_myaddr_onClicked());
        ll_mine_mycollection.setOnClickListener(ll_mine_mycollection_onClicked());
        rl_mine_waited.setOnClickListener(rl_mine_waited_onClicked());
        rl_mine_waiting.setOnClickListener(rl_mine_waiting_onClicked());
        rl_mine_kf.setOnClickListener(rl_mine_kf_onClicked());

    }

    @Override
    public void initData(View view) {

        // Both badges start hidden and become visible only in onLoginSuccess when a count is
        // positive. This relies on initControl having bound them already.
        bv_mine_wait.setVisibility(View.GONE);
        bv_mine_waiting.setVisibility(View.GONE);

        mineViewModel = new MineViewModel();

        // The login attempt waits 3000 ms instead of running straight from initData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        }, 3000);


    }

    private View.OnClickListener img_setting_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Settings needs an account, so without one the tap goes to login. Otherwise the
                // settings screen is started through the host with RC_SETTING so the host receives
                // its result. The cast requires the hosting context to be MainActivity.
                if (GlobalSetting.user == null)
                    startIntent(LoginActivity.class);
                else {
                    Intent intent = new Intent(mCtx, MoreFragment.class);
                    ((MainActivity) mCtx).startActivityForResult(intent, ConstValue.RC_SETTING);
                }
            }
        };
    }

    //退出登录后调用
    public void onLogoutSuccess() {
        // Resets the label and hides both badges. Unlike onLogout, it leaves GlobalSetting.user
        // and the stored password untouched.
        txv_mine_login.setText("请点击头像登录");
        bv_mine_wait.setVisibility(View.GONE);
        bv_mine_waiting.setVisibility(View.GONE);
    }


    public void autoLogin() {
        final String szUserName = mineViewModel.getParamValue(mineViewModel.PN_USERNAME);
        final String szUserPwd = mineViewModel.getParamValue(mineViewModel.PN_USERPWD);
        // Both saved values must be non-empty. onLogout blanks the saved password, so after a
        // logout this returns early and no automatic login happens.
        if (TextUtils.isEmpty(szUserName) || TextUtils.isEmpty(szUserPwd))
            return;
        thread_login(szUserName, szUserPwd);
    }

    @Override
    public void onResume() {
        // Refreshes from GlobalSetting.user each time the screen comes back. With a null user
        // nothing changes, and the label keeps whatever text it had.
        onLoginSuccess();
        super.onResume();
    }

    private void onLoginSuccess() {
        if (GlobalSetting.user != null) {
            //显示昵称
            txv_mine_login.setText(GlobalSetting.user.NickName);

            // Example: a WaitDispatching of 3 shows the badge with "3", while 0 or a negative
            // count hides it. The next block does the same for WaitingDispatching.
            if (GlobalSetting.user.WaitDispatching > 0) {
                bv_mine_wait.setVisibility(View.VISIBLE);
                bv_mine_wait.setText(String.valueOf(GlobalSetting.user.WaitDispatching));
            } else
                bv_mine_wait.setVisibility(View.GONE);

            if (GlobalSetting.user.WaitingDispatching > 0) {
                bv_mine_waiting.setVisibility(View.VISIBLE);
                bv_mine_waiting.setText(String.valueOf(GlobalSetting.user.WaitingDispatching));
            } else
                bv_mine_waiting.setVisibility(View.GONE);
        }
    }

    private void onLogout() {
        //退出登录 清空登录信息
        GlobalSetting.user = null;
        txv_mine_login.setText("请登录...");
        // Only the saved password is blanked and the user name is kept. The empty password alone
        // is enough to make autoLogin return early next time.
        mineViewModel.updateSystemParam(mineViewModel.PN_USERPWD, "");
        bv_mine_wait.setVisibility(View.GONE);
        bv_mine_waiting.setVisibility(View.GONE);
    }

    /**
     * 登录验证
     *
     * @param szUserName 用户名
     * @param szPwd      密码
     */
    private void thread_login(final String szUserName, final String szPwd) {
        // getUserInfo is called from doInBackground, and whatever it returns is handed to
        // onMainExecute.
        mProgressDlg.showDialog(new EventsInProgressDlg() {
            public Object doInBackground(String... arg0) {
                return mineViewModel.getUserInfo(szUserName, szPwd);
            }

            public void onMainExecute(Object result) {
                // Only a UserInfoModel counts as a login. Any other result, null included, leaves
                // GlobalSetting.user as it was and shows nothing to the user.
                if (result instanceof UserInfoModel) {
                    GlobalSetting.user = (UserInfoModel) result;
                    onLoginSuccess();
                }
            }
        }, false);
    }

    /**
     * 点击头像登录
     */
    private View.OnClickListener txv_mine_login_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalSetting.user == null)
                    startIntent(LoginActivity.class);
            }
        };
    }

    /**
     * 点击待收货
     */
    private View.OnClickListener rl_mine_waited_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWaitPage(OrderEnum.ORDER_WAIT);
            }
        };
    }

    /**
     * 点击待发货
     */
    private View.OnClickListener rl_mine_waiting_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWaitPage(OrderEnum.ORDER_WAITING);
            }
        };
    }

    /**
     * 点击待评价
     */
    private View.OnClickListener rl_mine_judge_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Shared guard for entries that need an account: it shows a toast asking the user to log in,
     * then opens the login screen.
     */
    private void loginBefore() {
        Utility.ToastMake(mCtx, "请先登录");
        startIntent(LoginActivity.class);
    }

    /**
     * 订单
     */
    private void startWaitPage(OrderEnum orderEnum) {
        if (GlobalSetting.user == null)
            loginBefore();
        else {
            Intent intent = new Intent(mCtx, OrderActivity.class);
            // The order type travels as the enum ordinal, so whatever reads "orderType" must map
            // it back using the same constant order. Reordering OrderEnum changes the numbers
            // sent.
            intent.putExtra("orderType", orderEnum.ordinal());
            mCtx.startActivity(intent);
        }
    }

    /**
     * 联系客服
     */
    private View.OnClickListener rl_mine_kf_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(DevloperActivity.class);
            }
        };
    }

    /**
     * 全部订单
     */
    private View.OnClickListener ll_mine_myorder_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWaitPage(OrderEnum.ORDER_ALL);
            }
        };
    }

    /**
     * 购物车
     */
    private View.OnClickListener ll_mine_mypurchase_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalSetting.user == null)
                    loginBefore();
                else {
                    // Started through the host with RC_MY_PURCHARE_CAR so MainActivity receives
                    // the result. As with settings, the context must be MainActivity.
                    Intent intent = new Intent(mCtx, MyPurchaseActivity.class);
                    ((MainActivity) mCtx).startActivityForResult(intent, ConstValue.RC_MY_PURCHARE_CAR);
                }
            }
        };
    }

    /**
     * 地址管理
     */
    private View.OnClickListener ll_mine_myaddr_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalSetting.user == null)
                    loginBefore();
                else
                    startIntent(AddressMgrActivity.class);
            }
        };
    }

    /**
     * 我的收藏
     */
    private View.OnClickListener ll_mine_mycollection_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalSetting.user == null)
                    loginBefore();
                else
                    startIntent(DevloperActivity.class);
            }
        };
    }

    /**
     * 注销
     */
    private View.OnClickListener btn_mine_logout_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button passed here logs out. It runs onLogout first and then
                // closes the dialog held in mDlg.
                mDlg = Utility.showMessage(mCtx, "确定要退出登录？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLogout();
                        mDlg.dismiss();
                    }
                });
            }
        };
    }

}
