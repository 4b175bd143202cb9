/*
 * Callback that receives a fetched 360 profile, or null when the fetch fails.
 */
package net.obravel.qihoo;

/**
 * 360用户信息获取回调
 * */
public interface SQQihooUserInfoDelegate
{
    void onGotUserInfo(SQQihooUserInfo userInfo);
}
