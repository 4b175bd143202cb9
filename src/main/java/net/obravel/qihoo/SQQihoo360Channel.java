/*
 * Drives the 360 SDK's login, exit, payment and account screens for the game, on top of the shared
 * promotion-channel adapter. Startup runs initPromotionChannel, and the Matrix.init callback opens
 * the login screen. That screen's result is parsed for an authorization code, which
 * SQQihooUserInfoTask trades for a profile that comes back through onGotUserInfo. Only that
 * success sets mUserInfo and mPromotinFinish and turns touch back on. The real-name,
 * anti-addiction and purchase requests read mUserInfo, so they depend on that login. A delayed
 * re-login and the back key both reopen SDK screens whose results feed the same login and exit
 * handlers.
 */
package net.obravel.qihoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qihoo.appstore.updatelib.UpdateManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import net.obravel.lib.SQDevice;
import net.obravel.lib.SQPromotionChannelAdapter;
import net.obravel.magiccontract360.android.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxDisplayParams;
import org.cocos2dx.lib.Cocos2dxDisplayUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360渠道基类
 * */
public class SQQihoo360Channel extends SQPromotionChannelAdapter implements
        SQQihooUserInfoDelegate
{
    /**
     * Sent as response_type by both login requests, which is why parseAuthorizationCode reads the
     * result's data.code.
     */
    protected static final String RESPONSE_TYPE_CODE = "code";

    /**
     * Spinner layout and bar from showProgress; both are null whenever no spinner is up, and
     * removeProgress checks this before removing anything.
     */
    protected LinearLayout mProgressLayout = null;
    protected ProgressBar mProgressBar = null;
    /**
     * Set once the first profile arrives and never cleared in this class; the exit dialog callback
     * reads it together with isLogout() to decide whether closing the dialog sends the player back
     * to login.
     */
    protected boolean mPromotinFinish = false;
    /**
     * Profile of the signed-in account; realName, antiAddction and the purchase read its id and
     * token with no null check, so they need a finished login.
     */
    protected SQQihooUserInfo mUserInfo = null;

    /**
     * Both m_ignoreOffical flags are switched on, and the two parameters registered here carry the
     * same names that callFunctionOnMainThread dispatches on.
     */
    public SQQihoo360Channel()
    {
        m_ignoreOffical = true;
        m_ignoreOfficalInAppPurchase = true;

        addParam("realName", "true");
        addParam("antiAddictionQuery", "true");
    }

    @Override
    public void initPromotionChannel()
    {
        // Base setup runs first; Matrix.init then reports back asynchronously through onFinished,
        // so login starts only after the SDK has finished initialising.
        super.initPromotionChannel();

        Matrix.init(Cocos2dxActivity.getActivity(), true,
                new IDispatcherCallback()
                {

                    @Override
                    public void onFinished(String data)
                    {
                        on360InitFinish(data);
                    }
                });
    }

    /**
     * Overridable hook; by default it ignores the init data and goes straight to login.
     */
    protected void on360InitFinish(String data)
    {
        login360();
    }

    protected void login360()
    {
        // Touch stays off while the SDK screen is up; only a successful onGotUserInfo turns it
        // back on.
        setIsTouchEnable(false);

        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putBoolean("login_bg_transparent", false);
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        bundle.putInt("function_code", 1);

        Intent loginIntent = new Intent(Cocos2dxActivity.getActivity(),
                ContainerActivity.class);
        loginIntent.putExtras(bundle);

        // Runs ContainerActivity with function code 1, and whatever comes back, null included,
        // goes to on360LoginOrRegister.
        Matrix.invokeActivity(Cocos2dxActivity.getActivity(), loginIntent,
                new IDispatcherCallback()
                {

                    @Override
                    public void onFinished(String data)
                    {
                        on360LoginOrRegister(data);
                    }
                });
    }

    /**
     * A null result opens the exit dialog instead of retrying login; anything else is parsed, and
     * a failed parse still continues as a null code.
     */
    protected void on360LoginOrRegister(String data)
    {
        if (data == null)
        {
            exit360();
        } else
        {
            String authorizationCode = parseAuthorizationCode(data);
            onGotAuthorizationCode(authorizationCode);
        }
    }

    protected void onGotAuthorizationCode(String authorizationCode)
    {
        // isEmpty covers both the null from a failed parse and an empty code; either one shows the
        // failure toast and logs out.
        if (TextUtils.isEmpty(authorizationCode))
        {
            Toast.makeText(Cocos2dxActivity.getActivity(),
                    this.getString(R.string.get_user_fail), Toast.LENGTH_LONG)
                    .show();
            logout();
        } else
        {
            // A fresh task per code; the spinner goes up before the request, and the task calls
            // back for both a response and a cancellation, so onGotUserInfo can take it down.
            SQQihooUserInfoTask userInfoTask = SQQihooUserInfoTask.newInstance();
            showProgress();
            userInfoTask.doRequest(authorizationCode, this);
        }
    }

    @Override
    public void onGotUserInfo(SQQihooUserInfo userInfo)
    {
        // Removed first so the spinner disappears on both branches.
        removeProgress();

        if (userInfo != null)
        {
            mUserInfo = userInfo;
            // The account id becomes the channel key before the render thread is told the
            // promotion finished.
            addPromotionChannelKey(userInfo.id());
            didPromotionFinishToRenderThread();
            mPromotinFinish = true;

            setIsLogout(false);
            setIsTouchEnable(true);
        } else
        {
            // A null profile, from an unusable reply or a cancelled request, logs out, which
            // leaves touch off and marks the channel logged out.
            logout();

            Toast.makeText(Cocos2dxActivity.getActivity(),
                    this.getString(R.string.get_user_fail), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns data.code only when errno is 0; for example {"errno":0,"data":{"code":"ab12"}} gives
     * "ab12". Empty input, a non-zero errno or a missing key gives null, because the org.json get
     * methods throw JSONException and the catch leaves the value unset.
     */
    protected String parseAuthorizationCode(String data)
    {
        String authorizationCode = null;

        if (!TextUtils.isEmpty(data))
        {
            try
            {
                JSONObject json = new JSONObject(data);
                int errCode = json.getInt("errno");

                if (errCode == 0)
                {
                    JSONObject content = json.getJSONObject("data");

                    if (content != null)
                    {
                        authorizationCode = content.getString("code");
                    }
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return authorizationCode;
    }

    /**
     * Centres a 40 dip spinner in a full-screen layout. On a 1080 x 1920 display with a 120 px
     * bar, the margins are 480 left and 900 top.
     */
    protected void showProgress()
    {
        Activity activity = Cocos2dxActivity.getActivity();
        @SuppressWarnings("deprecation")
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Cocos2dxDisplayParams displayParams = Cocos2dxDisplayParams
                .getInstance(activity);

        LinearLayout progressLayout = new LinearLayout(activity);
        // The layout fills the whole content view on top of the game's views, and the margins, not
        // gravity, do the centring.
        Cocos2dxActivity.getActivity().addContentView(progressLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(activity);
        progressLayout.addView(progressBar);

        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progressBar
                .getLayoutParams();
        progressParams.width = Cocos2dxDisplayUtil.dip2px(40.0f,
                displayParams.fontScale);
        progressParams.height = Cocos2dxDisplayUtil.dip2px(40.0f,
                displayParams.fontScale);
        progressParams.leftMargin = width / 2 - progressParams.width / 2;
        progressParams.topMargin = height / 2 - progressParams.height / 2;

        mProgressLayout = progressLayout;
        mProgressBar = progressBar;
    }

    /**
     * Does nothing when no spinner is shown, so extra calls are harmless. It detaches the bar,
     * removes the layout from its parent and clears both fields, so the next showProgress starts
     * fresh.
     */
    protected void removeProgress()
    {
        if (mProgressLayout != null)
        {
            mProgressLayout.removeView(mProgressBar);
            ((ViewGroup) mProgressLayout.getParent()).removeView(mProgressLayout);

            mProgressBar = null;
            mProgressLayout = null;
        }
    }

    /**
     * Opens the SDK exit screen with function code 9; the back key and a login that returned null
     * both land here.
     */
    protected void exit360()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putBoolean("login_bg_transparent", false);
        bundle.putInt("function_code", 9);

        Intent intent = new Intent(Cocos2dxActivity.getActivity(),
                ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(Cocos2dxActivity.getActivity(), intent,
                new IDispatcherCallback()
                {

                    @Override
                    public void onFinished(String data)
                    {
                        // Null data finishes the activity and then tells native code to exit; a
                        // reply without a numeric "which" is only logged.
                        if (data != null)
                        {
                            try
                            {
                                JSONObject json = new JSONObject(data);
                                int which = json.getInt("which");

                                // Any value other than 2 returns to login only if no profile has
                                // arrived yet or the channel is logged out; with a live session
                                // the dialog just closes. For example, which = 1 before the first
                                // login calls logout.
                                if (2 == which)
                                { // 退出游戏
                                    nativeOnExitToRenderThread();
                                } else if (!mPromotinFinish || isLogout())
                                {
                                    // 未初始化完成，或已切换登出，退出重新登录
                                    logout();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            Cocos2dxActivity.getActivity().finish();
                            nativeOnExitToRenderThread();
                        }
                    }
                });
    }

    /**
     * Opens the real-name screen for the signed-in id; its result is ignored.
     */
    protected void realName()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putBoolean("login_bg_transparent", false);
        bundle.putString("qihoo_user_id", mUserInfo.id());
        bundle.putInt("function_code", 10);

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(getActivity(), intent, new IDispatcherCallback()
        {

            @Override
            public void onFinished(String data)
            {

            }
        });
    }

    /**
     * Runs the query in the background through Matrix.execute and reports only by toast. Empty
     * data shows nothing. error_code 0 reads ret[0].status: 0, 1 and 2 each have their own
     * message, and other values show nothing. A non-zero code shows error_msg briefly.
     */
    protected void antiAddction()
    {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", mUserInfo.acceseToken());
        bundle.putString("qihoo_user_id", mUserInfo.id());
        bundle.putInt("function_code", 11);

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtras(bundle);

        Matrix.execute(getActivity(), intent, new IDispatcherCallback()
        {
            @Override
            public void onFinished(String data)
            {
                boolean empty = TextUtils.isEmpty(data);
                try
                {
                    if (!empty)
                    {
                        JSONObject resultJson = new JSONObject(data);
                        int errorCode = resultJson.getInt("error_code");
                        if (errorCode == 0)
                        {
                            JSONObject contentJson = resultJson
                                    .getJSONObject("content");
                            JSONArray retJson = contentJson
                                    .getJSONArray("ret");
                            JSONObject firstJson = retJson.getJSONObject(0);
                            int status = firstJson.getInt("status");
                            if (status == 0)
                            {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.anti_addiction_query_result_0),
                                        Toast.LENGTH_LONG).show();
                            } else if (status == 1)
                            {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.anti_addiction_query_result_1),
                                        Toast.LENGTH_LONG).show();
                            } else if (status == 2)
                            {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.anti_addiction_query_result_2),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else
                        {
                            String errorMsg = resultJson
                                    .getString("error_msg");
                            Toast.makeText(getActivity(), errorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e)
                {
                    // A missing key or an empty ret array throws here and shows the generic
                    // exception message.
                    Toast.makeText(getActivity(),
                            getString(R.string.anti_addiction_query_exception),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request as login360 but with function code 14; its result takes the same
     * on360LoginOrRegister path, so a successful switch fetches a new profile.
     */
    protected void logoutAfterDelay()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putBoolean("login_bg_transparent", false);
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        bundle.putInt("function_code", 14);

        Intent loginIntent = new Intent(Cocos2dxActivity.getActivity(),
                ContainerActivity.class);
        loginIntent.putExtras(bundle);

        Matrix.invokeActivity(Cocos2dxActivity.getActivity(), loginIntent,
                new IDispatcherCallback()
                {

                    @Override
                    public void onFinished(String data)
                    {
                        on360LoginOrRegister(data);
                    }
                });
    }

    @Override
    public void logout()
    {
        // Touch goes off before the base logout, and the logged-out flag is set after it; the exit
        // dialog callback reads that flag through isLogout().
        setIsTouchEnable(false);
        super.logout();
        setIsLogout(true);
    }

    @Override
    public void logoutOnMainThread()
    {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the SDK screen opens 300 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                logoutAfterDelay();
            }

        }, 300);
    }

    @Override
    public boolean keyDownExitGame(int keyCode, KeyEvent event)
    {
        // Returning true consumes the key, and the exit dialog then decides between quitting and
        // returning to login.
        exit360();
        return true;
    }

    @Override
    public void commmitInAppPurchaseOnMainThread()
    {
        // The amount is m_productCount times the fixed rate of 10, both sent as strings: 6 items
        // give amount "60" and rate "10".
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putString("access_token", mUserInfo.acceseToken());
        bundle.putString("qihoo_user_id", mUserInfo.id());
        bundle.putString("amount", Integer.toString(m_productCount * 10));
        bundle.putString("rate", Integer.toString(10));
        bundle.putString("product_name", m_productName);
        bundle.putString("product_id", m_productId);
        bundle.putString("notify_uri",
                "http://api.vendor.example/api/payment/callback/qihoo360.php");
        bundle.putString("app_name", SQDevice.getInstance().displayName());
        bundle.putString("app_user_name", paramForKey("appUserName"));
        bundle.putString("app_user_id", paramForKey("appUserId"));
        bundle.putString("app_ext_1", m_payDescription);
        bundle.putString("app_order_id", m_orderSerial);

        Intent intent = new Intent(Cocos2dxActivity.getActivity(),
                ContainerActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("function_code", 2);
        intent.putExtra("login_bg_transparent", false);

        Matrix.invokeActivity(Cocos2dxActivity.getActivity(), intent,
                new IDispatcherCallback()
                {

                    @Override
                    public void onFinished(String data)
                    {
                        Log.d("commmitInAppPurchaseOnMainThread", data);
                    }
                });
    }

    @Override
    public void showToolBarOnMainThread(boolean bShow)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putInt("function_code", 20);

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtras(bundle);
        // Sends function code 20 in the background and ignores the reply.
        Matrix.execute(getActivity(), intent, new IDispatcherCallback()
        {

            @Override
            public void onFinished(String data)
            {

            }
        });
    }

    @Override
    public void onActivityCreate()
    {
        // Asks the app store update library to check for a newer build as the activity is created.
        UpdateManager.checkUpdate(getActivity());
    }

    @Override
    public void onActiviyDestroy()
    {
        // Releases the SDK set up by Matrix.init in initPromotionChannel.
        Matrix.destroy(getActivity());
    }

    @Override
    public void callFunctionOnMainThread(String functionName)
    {
        // Null and unknown names are ignored; only the two names registered in the constructor
        // trigger a request.
        if (functionName != null)
        {
            if (functionName.equals("realName"))
            {
                realName();
            } else if (functionName.equals("antiAddictionQuery"))
            {
                antiAddction();
            }
        }
    }
}
