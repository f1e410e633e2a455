/*
 * Receives the WeChat SDK callback for a share, logs and shows its outcome as a toast, then closes
 * itself. onCreate hands the launching intent to the SDK, which calls back onReq or onResp on this
 * activity. onResp updates UserManager's static share flags before finishing.
 */
package com.zenbenor.primaryenglish.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zenbenor.primaryenglish.R;
import com.zenbenor.primaryenglish.UserManager;
import com.zenbenor.primaryenglish.util;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler
{
    static public IWXAPI api;

    static public int s_nWhere = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // The SDK object used here is UserManager.s_wx_api, not this class's api field, and this
        // activity is passed as the handler.
        UserManager.s_wx_api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        Log.i("Share", "onReq");
        Toast.makeText(this, "onReq", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        // Both flags are cleared first, so any response, even one that throws below, leaves
        // sharing finished and unsuccessful unless ERR_OK sets s_bWXShareOK.
        UserManager.s_bWXSharing = false;
        UserManager.s_bWXShareOK = false;
        try {

            // This failure text is kept for any error code not matched below, which falls to
            // default.
            String result = "分享失败";
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "分享拒绝";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                {
                    result = "分享成功，谢谢！";
                    // Only a successful share reports "ShareOK0" to UserManager before the success
                    // flag is set.
                    UserManager.UserCheck("ShareOK0");
                    UserManager.s_bWXShareOK = true;
                }    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "分享取消";
                    break;
                default:
                    break;

            }
            Log.i("Share", result);
            util.ShowToastCenter(result, Toast.LENGTH_SHORT);
            finish();
        } catch (Exception e){
            // The activity still closes on an exception, and the flags keep whatever values were
            // set before it.
            finish();
        }
    }
}
