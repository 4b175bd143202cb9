/*
 * Holds one 360 account profile built from the account server's reply. Every field starts as an
 * empty string, and the setters never store null, so an unset field reads as empty. parseFromJson
 * builds a filled object from reply text, or gives null when the reply is unusable.
 */
package net.obravel.qihoo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360用户信息
 */
public class SQQihooUserInfo
{

    protected String mId = "";
    protected String mName = "";
    protected String mAvatar = "";
    protected String mSex = "";
    protected String mArea = "";
    protected String mNick = "";
    protected String mAcceseToken = "";

    public String id()
    {
        return mId;
    }

    public String name()
    {
        return mName;
    }

    public String avatar()
    {
        return mAvatar;
    }

    public String sex()
    {
        return mSex;
    }

    public String nick()
    {
        return mNick;
    }

    public String acceseToken()
    {
        return mAcceseToken;
    }

    public String area()
    {
        return mArea;
    }

    /**
     * Each setter keeps the current value when handed null.
     */
    public void setId(String id)
    {
        if (id != null)
        {
            mId = id;
        }
    }

    public void setName(String name)
    {
        if (name != null)
        {
            mName = name;
        }
    }

    public void setAvatar(String avatar)
    {
        if (avatar != null)
        {
            mAvatar = avatar;
        }
    }

    public void setSex(String sex)
    {
        if (sex != null)
        {
            mSex = sex;
        }
    }

    public void setArea(String area)
    {
        if (area != null)
        {
            mArea = area;
        }
    }

    public void setNick(String nick)
    {
        if (nick != null)
        {
            mNick = nick;
        }
    }

    public void setAccessToken(String token)
    {
        if (token != null)
        {
            mAcceseToken = token;
        }
    }

    /**
     * Returns null for null or empty input, for any code other than "10000", and when result or
     * any of its seven keys is missing, because getString throws and the catch skips building the
     * object. {"code":"10000","result":{...all seven keys}} yields a filled profile.
     */
    public static SQQihooUserInfo parseFromJson(String jsonString)
    {
        SQQihooUserInfo userInfo = null;

        if (jsonString != null && !jsonString.equals(""))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(jsonString);
                // getString also turns a numeric code into text, so 10000 sent as a number passes
                // too.
                String status = jsonObj.getString("code");
                if (status != null && status.equals("10000"))
                {
                    JSONObject dataJsonObj = jsonObj.getJSONObject("result");
                    String id = dataJsonObj.getString("id");
                    String name = dataJsonObj.getString("name");
                    String avatar = dataJsonObj.getString("avatar");
                    String sex = dataJsonObj.getString("sex");
                    String area = dataJsonObj.getString("area");
                    String nick = dataJsonObj.getString("nick");
                    String accessToken = dataJsonObj
                            .getString("access_token");

                    userInfo = new SQQihooUserInfo();
                    userInfo.setId(id);
                    userInfo.setName(name);
                    userInfo.setAvatar(avatar);
                    userInfo.setSex(sex);
                    userInfo.setArea(area);
                    userInfo.setNick(nick);
                    userInfo.setAccessToken(accessToken);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return userInfo;
    }
}
