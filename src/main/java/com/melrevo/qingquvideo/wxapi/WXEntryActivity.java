/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login.
 * handleIntent dispatches the incoming intent to onReq or onResp. For an auth response, onResp
 * starts a chain of three requests, each started from the previous one's onNext. The chain
 * exchanges the code for token info, fetches the WeChat user info with that token and openid, then
 * logs in to the app's own service. A successful login stores the user and posts a LoginEvent;
 * each failed step shows a toast and finishes the activity, and share responses simply finish it.
 */
package com.melrevo.qingquvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.melrevo.base.util.StatusBarUtil;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.api.UserService;
import com.melrevo.qingquvideo.bean.WXAccessTokenInfo;
import com.melrevo.qingquvideo.bean.WXUserInfo;
import com.melrevo.qingquvideo.common.LoginUtilKt;
import com.melrevo.qingquvideo.database.dao.UserDao;
import com.melrevo.qingquvideo.database.model.UserModel;
import com.melrevo.qingquvideo.event.user.LoginEvent;
import com.melrevo.qingquvideo.http.BaseResponseSubscriber;
import com.melrevo.qingquvideo.http.RxManager;
import com.melrevo.qingquvideo.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

import rx.Subscriber;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Collects the subscriptions of the login chain started from onResp.
     */
    private RxManager mRxManager = new RxManager();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarLightMode(this.getWindow());

        setContentView(R.layout.activity_wx_entry);

        try {
            // A false result closes the activity at once. If the call throws, the exception is
            // only printed and the activity stays open.
            boolean result = LoginUtilKt.getSWxApi().handleIntent(this.getIntent(), this);
            if (!result) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginUtilKt.getSWxApi().handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, and the activity finishes right after
        // the dispatch.
        this.setIntent(intent);
        LoginUtilKt.getSWxApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Debuger.printfError("WXEntryActivity", "baseReq:" + new Gson().toJson(baseReq));

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // the response may carry the authorization code, so only the error code is logged
        Debuger.printfError("WXEntryActivity", "baseReq errCode:" + baseResp.errCode);

        // errCode 0 is success. Any other value, such as a user cancel, is shown in the toast
        // before finishing.
        if (baseResp.errCode == 0) {
            if (baseResp instanceof SendAuth.Resp) {
                // The authorization code from WeChat is exchanged for access token info, the first
                // step of the chain.
                String code = ((SendAuth.Resp) baseResp).code;
                mRxManager.add(UserService.Companion.getInstance().getWXAccessTokenInfo(code).subscribe(new Subscriber<WXAccessTokenInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        finish();
                        ToastUtil.showToast("微信授权失败，请重试～");
                    }

                    @Override
                    public void onNext(WXAccessTokenInfo wxAccessTokenInfo) {
                        Debuger.printfError("WXEntryActivity", "wxAccessTokenInfo received");
                        // The second request starts only once token info arrives.
                        getWxUserInfo(wxAccessTokenInfo);
                    }
                }));
            } else if (baseResp instanceof SendMessageToWX.Resp) {
                finish();
            } else {
                finish();
            }
        } else {
            ToastUtil.showToast("微信返回失败：" + baseResp.errCode + ",请重试～");
            finish();
        }
    }

    /**
     * 获取微信用户信息
     */
    private void getWxUserInfo(WXAccessTokenInfo wxAccessTokenInfo) {
        // The token and openid from the first step identify the user to WeChat here.
        mRxManager.add(UserService.Companion.getInstance().getWXUserInfo(wxAccessTokenInfo.getAccess_token(), wxAccessTokenInfo.getOpenid()).subscribe(new Subscriber<WXUserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.showToast("获取微信用户信息失败，请重试～");
                finish();
            }

            @Override
            public void onNext(WXUserInfo wxUserInfo) {
                Debuger.printfError("WXEntryActivity", "getWxUserInfo: " + wxUserInfo);
                realLogin(wxUserInfo);
            }
        }));
    }

    private void realLogin(WXUserInfo wxUserInfo) {
        // The app's login takes the unionid, openid, nickname and head image URL from the WeChat
        // profile.
        mRxManager.add(UserService.Companion.getInstance().login(wxUserInfo.getUnionid(), wxUserInfo.getOpenid(),
                wxUserInfo.getNickname(), wxUserInfo.getHeadimgurl())
                .subscribe(new BaseResponseSubscriber<UserModel>() {
                    @Override
                    protected void responseOnNext(UserModel userModel) {
                        // The user is set in memory and written through UserDao before LoginEvent
                        // is posted and the activity finishes.
                        LoginUtilKt.setCurrentUser(userModel);

                        UserDao.clearCurrentUser();
                        UserDao.updateCurrentUser(userModel);
                        EventBus.getDefault().post(new LoginEvent());

                        finish();

                    }

                    @Override
                    protected void responseOnError(String msg) {
                        // After the base error handling, a generic login-failed toast is shown and
                        // the activity finishes.
                        super.responseOnError(msg);
                        ToastUtil.showToast("登录失败，请重试～");
                        finish();
                    }
                }));
    }
}
