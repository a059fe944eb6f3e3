/*
 * Decides the first screen at launch. setRootView calls checkAcount, which looks up the stored
 * user id in the local database and resets the saved login state when no record is found, then
 * calls jumpTo, which opens LoginActivity or MainActivity from the is_login flag and finishes this
 * screen.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;

import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.utils.Debug;

public class StartActivity extends BaseActivity {
    public static final String TAG = StartActivity.class.getSimpleName();
    private DaoHelper mHelper;

    private void jumpTo(){
        // A missing key reads as false, so with no saved flag the user is sent to LoginActivity.
        boolean isLogined = mSharedPreferences.getBoolean("is_login", false);
        Intent intent = new Intent();
        if(!isLogined){
            intent.setClass(aty, LoginActivity.class);
        }else{
            intent.setClass(aty, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }


    @Override
    public void setRootView() {
        checkAcount();
            jumpTo();

    }
    public void checkAcount(){
        mHelper = DaoHelper.getInstance(this);
        mUserInfo = mHelper.getUserInfoById(mSharedPreferences.getuId());
        Debug.log("mUserInfo "+(mUserInfo==null?" userInfo is null ":mUserInfo.toString()));
        // No local record matches the stored id, so the login flag is cleared, the token is
        // emptied and the group id is set to 1.
        if(mUserInfo == null){
            mSharedPreferences.updateLogined(false);
            mSharedPreferences.setToken("");
            mSharedPreferences.setGroupId(1L);
        }

    }
}
