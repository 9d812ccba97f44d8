/*
 * Robolectric tests that send WXEntryActivity intents built like the chat app's and check what its
 * onCreate does with them. One test expects a launch message's extInfo to reach the listener the
 * page registered on the engine's wx module, and expects no further answer once UzWx.miniToApp is
 * cleared. The other expects each response to be broadcast and the screen to finish. The
 * application's broadcast list grows across a test, so the second response's broadcast sits at
 * index 1.
 */
package com.q1194961901.oyb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the chat app: its intents carry the SDK's own bundles and the extras the SDK checks. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Only create() runs, so the assertions see what onCreate did. The SDK extras go in after the
	 * bundle, so they would overwrite a bundle key of the same name.
	 */
	private ActivityController<WXEntryActivity> fromChatApp(Bundle bundle, int command) {
		// The same content, version and package go into their own extras and into a.a for the
		// checksum extra, so edit them together.
		String content = "weixin://", chatApp = "com.tencent.mm";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", chatApp)
				.putExtra("_mmessage_checksum", a.a(content, 1, chatApp)).putExtra("_wxapi_command_type", command);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).create();
	}

	private Bundle launchMessage(String extInfo) {
		WXAppExtendObject object = new WXAppExtendObject();
		object.extInfo = extInfo;
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage(object);
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		return bundle;
	}

	@Test
	public void launchMessageReachesTheRegisteredListener() throws Exception {
		// setup() runs onCreate, which builds the modules from assets/module.json. If no "wx"
		// entry loads, get returns null and the listener call below throws.
		UZAppActivity engine = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		final List<JSONObject> answers = new ArrayList<JSONObject>();
		UzWx wx = (UzWx) engine.modules.get("wx");
		wx.jsmethod_addMiniToAppListener(new UZModuleContext(new JSONObject(), (ret, err, delete) -> answers.add(ret)));
		fromChatApp(launchMessage("page=1"), 4);
		assertEquals("page=1", answers.get(0).getString("app_params"));

		// With UzWx.miniToApp cleared, a second launch message is expected to finish the screen
		// and to leave the one recorded answer alone.
		UzWx.miniToApp = null;
		assertTrue(fromChatApp(launchMessage("page=2"), 4).get().isFinishing());
		assertEquals(1, answers.size());
	}

	@Test
	public void responsesAreBroadcastAndTheScreenCloses() {
		Application app = RuntimeEnvironment.getApplication();
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.code = "c0de";
		Bundle bundle = new Bundle();
		auth.toBundle(bundle);
		WXEntryActivity activity = fromChatApp(bundle, 1).get();
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.q1194961901.oyb.weixinshare", sent.getAction());
		assertEquals("c0de", sent.getStringExtra("code"));
		// errCode is never set on the response, so this check relies on its default 0 being
		// ERR_OK. The fallback -9 keeps a missing extra from passing as 0.
		assertEquals(BaseResp.ErrCode.ERR_OK, sent.getIntExtra("errCode", -9));
		assertTrue(activity.isFinishing());

		WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
		mini.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		mini.extMsg = "{\"k\":1}";
		bundle = new Bundle();
		mini.toBundle(bundle);
		activity = fromChatApp(bundle, 19).get();
		sent = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("{\"k\":1}", sent.getStringExtra("extMsg"));
		// The broadcast's type is expected to echo the command type given to fromChatApp, and the
		// code extra that only the auth response fills is expected to be absent.
		assertEquals(19, sent.getIntExtra("type", 0));
		assertNull(sent.getStringExtra("code"));
		assertTrue(activity.isFinishing());
	}
}
