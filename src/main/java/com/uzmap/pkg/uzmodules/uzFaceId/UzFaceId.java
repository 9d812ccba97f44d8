/*
 * Exposes script methods around a liveness-detection SDK. auth and openCustomDetect each do
 * license work on a new thread: auth takes a license from the network with the stored uuid and
 * reports its status, while openCustomDetect checks the cached license, sends a "show" event and
 * starts LivenessActivity for a result. onActivityResult hands that activity's outcome to
 * CallBack, which sets detectionSucceeded. getImagePath reads detectionStarted and
 * detectionSucceeded to decide whether to return the static best-image path.
 */
package com.uzmap.pkg.uzmodules.uzFaceId;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.faceiddemo.help.ConUtil;
import com.example.faceiddemo.help.L;
import com.example.faceiddemo.project.LivenessActivity;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzFaceId extends UZModule {

	private UZAppActivity context;
	/**
	 * Set true on the worker thread just before the liveness page starts and never reset.
	 */
	Boolean detectionStarted = false;
	private UZModuleContext moduleContext;
	// 定义RESULT_OK为成功
	private static final int RESULT_OK = 10;
	// 跳转到活体界面
	private static final int PAGE_INTO_LIVENESS = 100;
	/**
	 * Assigned only by openCustomDetect; auth passes it when taking the license from the network.
	 */
	private String uuid;

	public UzFaceId(UZWebView webView) {
		super(webView);
	}

	// 授权方法
	public void jsmethod_auth(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				Manager manager = new Manager(mContext);
				// 初始化授权
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(
						mContext);
				manager.registerLicenseManager(licenseManager);
				manager.takeLicenseFromNetwork(uuid);
				JSONObject ret = new JSONObject();
				// A value above zero counts as a valid license; zero or below goes to authError.
				if (licenseManager.checkCachedLicense() > 0) {
					try {
						ret.put("status", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.success(ret, false);
				} else {
					authError(moduleContext, ret);
				}
			}
		}).start();
	}

	// 授权error方法
	public void authError(UZModuleContext moduleContext, JSONObject ret) {
		// Reports status false in ret and code 1 in err through the error callback.
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.error(ret, err, false);
	}

	// 打开活体检测方法
	public void jsmethod_openCustomDetect(final UZModuleContext moduleContext) {
		final String apiKey = getFeatureValue("faceID", "apiKey");
		final String apiSecret = getFeatureValue("faceID", "apiSecret");
		// Kept so onActivityResult can answer the script call that opened the latest detection.
		this.moduleContext = moduleContext;
		// 是否打开log日志，debug ：true  / release ：false
		L.isDebug = true;

		List<Integer> list = new ArrayList<Integer>();
		JSONArray actionArray = moduleContext.optJSONArray("actionArray");
		// A missing actionArray falls back to the single action 1 after a toast; entries whose
		// get() throws JSONException are skipped.
		if (actionArray == null) {
			Toast.makeText(mContext, "为空", Toast.LENGTH_SHORT).show();
			list.add(1);
		} else {
			for (int i = 0; i < actionArray.length(); i++) {
				try {
					list.add((Integer) actionArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// 为SDK指定UUID，通过ConUtil.getUUIDString(context)生成
		uuid = ConUtil.getUUIDString(mContext);
		final String name = moduleContext.optString("name");
		Log.e("name", name + "");
		final String identity = moduleContext.optString("identity");
		Log.e("identity", identity + "");
		// Defaults to "1e-4" and is forwarded as a string extra.
		final String thresholds = moduleContext.optString("thresholds", "1e-4");

		new Thread(new Runnable() {
			public void run() {
				Manager manager = new Manager(mContext);
				// 初始化授权
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(
						mContext);
				manager.registerLicenseManager(licenseManager);
				// Unlike auth, nothing is fetched here: only an already cached license lets
				// detection start.
				if (licenseManager.checkCachedLicense() > 0) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("eventType", "show");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The "show" event goes out before the activity starts; the final outcome
					// arrives later through onActivityResult.
					moduleContext.success(ret, false);
					detectionStarted = true;
					Intent intent = new Intent(getContext(),
							LivenessActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("identity", identity);
					intent.putExtra("thresholds", thresholds);
					intent.putExtra("apiKey", apiKey);
					intent.putExtra("apiSecret", apiSecret);

					// Passed only when the parameter is present and not null, after MouleUtil
					// turns it into a readable path.
					if (!moduleContext.isNull("cheakImg")) {
						String cheakImg = MouleUtil.getReadPath(
								UzFaceId.this,
								moduleContext.optString("cheakImg"));
						intent.putExtra("cheakImg", cheakImg);
						Log.e("cheakImg", cheakImg + "");
					}
					// 将需要检测的动作数组传递到活体检测页面
					intent.putIntegerArrayListExtra("tempSetp",
							(ArrayList<Integer>) list);
					startActivityForResult(intent, PAGE_INTO_LIVENESS);
				} else {
					JSONObject ret = new JSONObject();
					authError(moduleContext, ret);
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with result code 10 is handled; the "result" extra is JSON whose
		// "result" string picks the outcome, e.g. {"result":"succeed"} yields eventType succeed.
		// Parse errors are only printed.
		if (requestCode == PAGE_INTO_LIVENESS && resultCode == RESULT_OK) {
			String resultOBJ = data.getStringExtra("result");
			try {
				String returnString = new JSONObject(resultOBJ)
						.getString("result");
				CallBack(moduleContext, returnString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean detectionSucceeded = false;

	/**
	 * "succeed" sets detectionSucceeded true, while "fail" and "unrecognized" set it false. Any
	 * other string leaves it unchanged and sends no eventType. Every outcome goes through error().
	 */
	private void CallBack(UZModuleContext callContext, String returnString) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			if ("succeed".equals(returnString)) {
				ret.put("eventType", returnString);
				detectionSucceeded = true;
			}

			else if ("fail".equals(returnString)) {
				detectionSucceeded = false;
				ret.put("eventType", "fail");
			} else if ("unrecognized".equals(returnString)) {
				ret.put("eventType", "unrecognized");
				detectionSucceeded = false;
			}
			moduleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取活体图片路径
	public void jsmethod_getImagePath(UZModuleContext moduleContext) {
		// The path is returned only after a detection that started and reported succeed; otherwise
		// a toast is shown and the script gets no callback.
		if (detectionStarted) {
			if (detectionSucceeded) {
				JSONObject ret = new JSONObject();
				try {
					ret.put("imagePath", LivenessActivity.imageBest);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.success(ret, false);
			} else {
				Toast.makeText(mContext, "活体检测失败不返回路径",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "还未调用活体检测接口", Toast.LENGTH_SHORT).show();
		}
	}
}
