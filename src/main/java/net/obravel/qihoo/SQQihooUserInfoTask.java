package net.obravel.qihoo;

import android.util.Log;

import net.obravel.lib.SQHttpTask;
import net.obravel.lib.SQHttpTaskDelegate;

public class SQQihooUserInfoTask
{
    private static final String TAG = "TokenInfoTask";
    private SQHttpTask mHttpTask;

    public static SQQihooUserInfoTask newInstance()
    {
        return new SQQihooUserInfoTask();
    }

    public void doRequest(String authorizationCode,
            final SQQihooUserInfoDelegate listener)
    {
        // The setting points the task at another account server; its default is the game's own.
        String url = System.getProperty("net.obravel.qihoo.accountUrl",
                "https://account.vendor.example/account/index.php/third/qihu360")
                + "?authorization_code=" + authorizationCode;
        
        // Each instance keeps only one request in flight; a new doRequest cancels the earlier one.
        if (mHttpTask != null)
        {
            mHttpTask.cancel(true);
        }

        mHttpTask = new SQHttpTask();
        mHttpTask.doGet(new SQHttpTaskDelegate()
        {
            @Override
            public void onResponse(String response)
            {
                // the response carries the access token, so it is not logged
                Log.d(TAG, "onResponse");
                SQQihooUserInfo userInfo = SQQihooUserInfo.parseFromJson(response);
                // Cleared before the callback, so doCancel returns false once the request has
                // finished, and a request that the listener starts stays cancellable.
                mHttpTask = null;
                listener.onGotUserInfo(userInfo);
            }

            @Override
            public void onCancelled()
            {
                mHttpTask = null;
                listener.onGotUserInfo(null);
            }
        }, url);

        Log.d(TAG, "doRequest completed");
    }

    /**
     * Returns false when no request is pending.
     */
    public boolean doCancel()
    {
        return mHttpTask != null && mHttpTask.cancel(true);
    }

}
