// Stand-in for RongCloud IMKit 5's RongUserInfoManager: keeps the signed-in user's info.
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private UserInfo mCurrentUserInfo;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
    }
}
