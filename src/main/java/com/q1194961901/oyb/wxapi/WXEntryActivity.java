/*
 * Receives callbacks from the WeChat OpenSDK: each launch or new intent is handed to
 * IWXAPI.handleIntent, which calls onReq for messages coming from WeChat and onResp for results of
 * requests this app sent. Extension info from a request goes to the static UzWx.miniToApp
 * callback, and responses are rebroadcast inside this package.
 */
package com.q1194961901.oyb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String APP_ID = Util.getAppId(getApplicationContext());
        // The api must be created here because onNewIntent reuses it instead of creating its own.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
       
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the same handler
		// processes it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		if(req != null){
			try {
				// A request that is not a ShowMessageFromWX.Req, or whose media object is not a
				// WXAppExtendObject, fails its cast, and the empty catch drops it, so nothing is
				// delivered.
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
				if(showReq != null){
					WXMediaMessage wxMsg = showReq.message;
					WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
			        String extInfo = obj.extInfo;
			        JSONObject result = new JSONObject();
                    result.put("app_params", extInfo);
			        // Delivered as {"app_params": extInfo}; with no listener registered the info
			        // is discarded.
			        if(UzWx.miniToApp != null) UzWx.miniToApp.success(result, false);
				}
			} catch (Exception e) {}
		}
		// Nothing is shown here, so the activity closes after every request too.
		this.finish();
	}

	//第三方应用发送到微信的请求处理后，响应结果会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        //获取授权code
        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            intent.putExtra("code",((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);

        }
        // Action and package are both tied to this app, so only receivers in this package for
        // "<package>.weixinshare" get the errCode, type, msg and code or extMsg extras.
        intent.setAction(getPackageName()+".weixinshare");
        intent.setPackage(getPackageName());
       	sendBroadcast(intent);
		// The switch only logs; listeners learn the outcome from errCode in the broadcast.
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	Log.v(TAG, "发送成功");
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	Log.v(TAG, "发送取消");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	Log.v(TAG, "发送被拒绝");
            break;
        default:
        	Log.v(TAG, "发送返回");
            break;
		}
		this.finish();
	}
}
