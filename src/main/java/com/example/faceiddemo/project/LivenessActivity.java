/*
 * Runs a front-camera liveness check and returns a verdict to the calling screen. onCreate reads
 * the intent extras (keys, an optional overlay image path, name, identity, a threshold key and the
 * list of action codes), builds the step list and the Detector. Once the preview surface exists,
 * camera frames go to Detector.doDetection, and its per-frame callbacks check orientation,
 * occlusion and face quality before handleStart begins a session. Each onDetectionSuccess moves
 * mCurStep through mDetectionSteps; after the last step the captured images are written to the
 * cache directory and, when name and identity are present, posted for verification. A countdown
 * task runs alongside and shows a retry dialog when it reaches zero, and every verdict leaves
 * through handleResult as a JSON string.
 */
package com.example.faceiddemo.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.faceiddemo.help.ConUtil;
import com.example.faceiddemo.help.DialogUtil;
import com.example.faceiddemo.help.ICamera;
import com.example.faceiddemo.help.IMediaPlayer;
import com.example.faceiddemo.help.L;
import com.example.faceiddemo.help.Screen;
import com.example.faceiddemo.help.SelfDialog;
import com.example.faceiddemo.help.SelfDialog.onNoOnclickListener;
import com.example.faceiddemo.help.SelfDialog.onYesOnclickListener;
import com.example.faceiddemo.help.SensorUtil;
import com.example.faceiddemo.view.SweepGradientCircleProgressBar;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.Detector.DetectionFailedType;
import com.megvii.livenessdetection.Detector.DetectionListener;
import com.megvii.livenessdetection.Detector.DetectionType;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own preview callback, detector listener and surface listener, so all three
 * event streams end up in the fields below.
 */
public class LivenessActivity extends Activity implements
		Camera.PreviewCallback, DetectionListener,
		TextureView.SurfaceTextureListener {
	private Detector mDetector;
	private DialogUtil mDialogUtil;
	private ICamera mICamera;
	private IMediaPlayer mIMediaPlayer;
	private HandlerThread mHandlerThread = new HandlerThread("videoEncoder");
	private Handler mainHandler;
	private TextureView camerapreview;
	private TextView promptText;
	private TextView stepPrompt;
	private ImageView mProgressAnimation;
	private ImageView finishIv;
	private SweepGradientCircleProgressBar mCircleProgressBar;
	private SensorUtil sensorUtil;
	private RelativeLayout mProgressAnimationRl;
	/**
	 * Ticks left on the countdown; each MyTimerTask run subtracts one, and the retry dialog sets
	 * it back to 30 only after it has reached zero or below.
	 */
	private int time = 30;
	/**
	 * One Timer is shared by every MyTimerTask and is cancelled only in onDestroy; java.util.Timer
	 * throws IllegalStateException if a task is scheduled after cancel.
	 */
	private Timer CountdownTimer = new Timer();
	private MyTimerTask mTimerTask;
	private SelfDialog selfDialog;
	private String apiKey = "";
	private String apiSecret = "";
	private String name;
	private String identity;
	/**
	 * Optional file path of the image shown in the progress overlay; when it is null or empty,
	 * initDealGif shows a bundled drawable instead.
	 */
	private String cheakImg = null;
	/**
	 * Key looked up inside the response's thresholds object; if the response has no such key,
	 * getDouble throws, the catch runs and the result is unrecognized.
	 */
	private String thresholds;

	Handler playHander;// 声音播放器

	/**
	 * Payload returned to the caller; it is created in handleStart or in the dialog's close path,
	 * and handleResult adds the "result" field.
	 */
	private JSONObject jsonObject;
	private String delta;
	/**
	 * Hides Activity.RESULT_OK (which is -1), so the caller gets 10 as the result code for every
	 * verdict and must read the "result" extra to tell them apart.
	 */
	private static final int RESULT_OK = 10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首先获取布局页面并且加载进去
		int layoutID = UZResourcesIDFinder.getResLayoutID("mo_liveness_layout");
		// A layout id of 0 means the resource was not found, and the content view is then left
		// unset; every view lookup in init depends on this layout.
		if (layoutID > 0) {
			setContentView(layoutID);
		}
		// The order matters: init looks up the views that initDealGif loads into, and it creates
		// mDialogUtil, which initData uses when the model fails to load.
		setScreenLight();// 设置屏幕亮度
		initKey();
		init();// 一些初始化
		initData();// 初始化检测器
		initDealGif();
		getNameAndIdentity();

	}

	/**
	 * An absent extra leaves its field null; a null cheakImg makes initDealGif fall back to the
	 * bundled drawable.
	 */
	private void initKey() {
		apiKey = getIntent().getStringExtra("apiKey");
		apiSecret = getIntent().getStringExtra("apiSecret");
		cheakImg = getIntent().getStringExtra("cheakImg");
	}

	/**
	 * When name or identity ends up null or empty, requestIdentify skips the network call and
	 * reports success directly.
	 */
	private void getNameAndIdentity() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("name");
		identity = bundle.getString("identity");
		thresholds = bundle.getString("thresholds");
	}

	private void initDealGif() {
		if (!TextUtils.isEmpty(cheakImg)) {
			// Glide
			Glide.with(this).load(new File(cheakImg)).into(mProgressAnimation);
		} else {
			// Glide
			int dealID = UZResourcesIDFinder.getResDrawableID("mo_deal");
			Glide.with(this).load(dealID).into(mProgressAnimation);
		}
	}

	private void setScreenLight() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window brightness runs from 0 to 1, so 1 forces the maximum while this activity is
		// shown.
		lp.screenBrightness = 1; // 1:亮度最大
		getWindow().setAttributes(lp);
	}

	private void init() {// 一些必要的初始化
		sensorUtil = new SensorUtil(this);
		Screen.initialize(this);
		mainHandler = new Handler();
		playHander = new Handler();// 声音播放器
		mHandlerThread.start();
		mDialogUtil = new DialogUtil(this);
		int deal_test_id = UZResourcesIDFinder.getResIdID("deal_test");
		mProgressAnimation = findViewById(deal_test_id);
		mIMediaPlayer = new IMediaPlayer(this);
		int progess_deal_rl_id = UZResourcesIDFinder
				.getResIdID("progess_deal_rl");
		mProgressAnimationRl = findViewById(progess_deal_rl_id);
		mProgressAnimationRl.setVisibility(View.INVISIBLE);
		mICamera = new ICamera();
		int show_alter_id = UZResourcesIDFinder.getResIdID("show_alter");
		promptText = findViewById(show_alter_id);
		int show_alter_animation_id = UZResourcesIDFinder
				.getResIdID("show_alter_animation");
		stepPrompt = findViewById(show_alter_animation_id);
		int finish_iv_id = UZResourcesIDFinder.getResIdID("finish_iv");
		finishIv = findViewById(finish_iv_id);
		int mo_detection_step_timeout_progressBar_id = UZResourcesIDFinder
				.getResIdID("mo_detection_step_timeout_progressBar");
		mCircleProgressBar = findViewById(mo_detection_step_timeout_progressBar_id);
		// The close button tears down the timer task, detector, dialogs, sensor, pending posts and
		// camera, then finishes without calling setResult, so the caller sees the default
		// cancelled result.
		finishIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimerTask.cancel();
				if (mDetector != null) {
					mDetector.release();
				}
				mDialogUtil.onDestory();
				sensorUtil.release();
				mainHandler.removeCallbacksAndMessages(null);
				mICamera.closeCamera();
				finish();
			}
		});
		// changeType later reads mDetectionSteps.get(0), so the step list built here has to
		// contain at least one recognised action.
		detectionTypeInit();// 步骤的初始化
		int liveness_layout_textureview_id = UZResourcesIDFinder
				.getResIdID("liveness_layout_textureview");
		camerapreview = findViewById(liveness_layout_textureview_id);
		// Once the view has a surface, onSurfaceTextureAvailable starts the preview and attaches
		// the detector listener.
		camerapreview.setSurfaceTextureListener(this);
	}

	private void initData() {// 初始化检测器
		DetectionConfig.Builder config = new DetectionConfig.Builder();
		config.setDetectionTimeout(3000 * 1000);
		mDetector = new Detector(this, config.build());
		// A failed model load only shows a dialog; mDetector keeps the instance, so later calls
		// still go to it.
		boolean initSuccess = mDetector.init(this, ConUtil.readModel(this), "");
		if (!initSuccess) {
			int resStringID = UZResourcesIDFinder
					.getResStringID("rmeglive_detect_initfailed");
			mDialogUtil.showDialog(getString(resStringID));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first tick fires after a delay of `time` milliseconds (30 at start), then every 1000
		// ms. The counter therefore reaches zero roughly 29 seconds after resume.
		mTimerTask = new MyTimerTask();// 倒计时
		CountdownTimer.schedule(mTimerTask, time, 1000);

		// Clearing the flag lets the next frame that passes the quality checks start a session
		// through handleStart.
		isHandleStart = false;

		// openCamera returns null when no camera could be opened; in that case only a dialog is
		// shown.
		Camera mCamera = mICamera.openCamera(this);
		if (mCamera != null) {
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(CameraInfo.CAMERA_FACING_FRONT, cameraInfo);

			ViewGroup.LayoutParams ps = camerapreview.getLayoutParams();
			// The preview is fixed at 251 by 334 dp, converted to pixels by UZUtility.
			ps.height = UZUtility.dipToPix(334);
			ps.width = UZUtility.dipToPix(251);
			camerapreview.setLayoutParams(ps);
			
			
			// 检测参数可以自行调节
			 mFaceQualityManager = new FaceQualityManager(0.5f, 0.5f);
			 mFaceQualityManager.faceMaxSizeRatioThreshold = 0.6f;
		} else {
			mDialogUtil.showDialog("走了这里;");
		}
	}

	/**
	 * handleStart posts this once per session; it resets the detector and announces the first
	 * action.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			initDetecteSession();
		}
	};

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		Size previewsize = camera.getParameters().getPreviewSize();
		// The rotation passed is 360 minus the camera angle; an angle of 270, for example, gives
		// 90. The preview size is read again from the parameters on every frame.
		mDetector.doDetection(data, previewsize.width, previewsize.height,
				360 - mICamera.getCameraAngle(LivenessActivity.this));
	}

	/**
	 * Index into mDetectionSteps of the action being checked; changeType treats 0 as the first
	 * step and plays that action's own sound.
	 */
	private int mCurStep = 0;
	public ArrayList<DetectionType> mDetectionSteps;

	@Override
	public DetectionType onDetectionSuccess(final DetectionFrame validFrame) {
		mIMediaPlayer.reset();
		mCurStep++;
		if (mCurStep == mDetectionSteps.size()) {
			mTimerTask.cancel();
			mProgressAnimationRl.setVisibility(View.VISIBLE);
			getLivenessData();
		} else {
			changeType(mDetectionSteps.get(mCurStep), 10);

		}
		return mCurStep >= mDetectionSteps.size() ? DetectionType.DONE
				: mDetectionSteps.get(mCurStep);

	}

	/**
	 * Because this is static, the path can still be read from other classes after the activity
	 * finishes; each completed run overwrites it.
	 */
	public static String imageBest;
	private String image_env;

	private void getLivenessData() {
		FaceIDDataStruct idDataStruct = mDetector.getFaceIDDataStruct();
		delta = idDataStruct.delta;

		// Only the image_best and image_env entries are saved and other keys are ignored; a key
		// that is absent from the map leaves its field unchanged.
		Iterator<String> keys = idDataStruct.images.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			byte[] data = idDataStruct.images.get(key);
			if (key.equals("image_best")) {
				// Both names start with the same millisecond-based prefix, so the suffixes "1.png"
				// and "2.png" keep the two files apart even when both are written in the same
				// millisecond.
				imageBest = createFileWithByte(data, System.currentTimeMillis() + "1.png");
			} else if (key.equals("image_env")) {
				image_env = createFileWithByte(data, System.currentTimeMillis() + "2.png");
			}
		}
		requestIdentify();
	}

	/**
	 * Writes the bytes to <external cache>/faceid/fname, replacing any existing file, and returns
	 * that path, or null if any step throws.
	 */
	private String createFileWithByte(byte[] bytes, String fname) {
		String saveRealPath = getExternalCacheDir() + "/faceid";
		String returnPath = null;

		File myDir = new File(saveRealPath);
		myDir.mkdirs();

		File file = new File(myDir, fname);
		FileOutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			// 写入文件
			outputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			bufferedOutputStream.write(bytes);
			// The finally block closes the raw stream before the buffered one, so this explicit
			// flush is what moves the buffered bytes into the file.
			bufferedOutputStream.flush();
			returnPath = saveRealPath + "/" + fname;
		} catch (Exception e) {
			e.printStackTrace();
			returnPath = null;
		} finally {

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return returnPath;
	}

	private void requestIdentify() {
		APICloudHttpClient.createInstance(this);
		// createInstance must run before instance() is used below. Without a name or identity
		// there is nothing to compare against, so liveness alone counts as success.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(identity)) {
			handleResult("succeed");

		} else{
			String url = "https://api.megvii.com/faceid/v2/verify";
			HttpParams params = new HttpParams();
			params.addValue("api_key", apiKey + "");
			params.addValue("api_secret", apiSecret + "");
			params.addValue("comparison_type", "1");
			params.addValue("face_image_type", "meglive");
			// v2特有参数
			params.addValue("idcard_name", name);
			params.addValue("idcard_number", identity);
		
			// 带有摄像头原始数据相关的参数
			params.addFile("image_best", imageBest);
			params.addFile("image_env", image_env);
			params.addValue("delta", delta);
			final HttpPost post = new HttpPost(url, params);
			// With caching off, every verification request goes to the server.
			post.setShouldCache(false);
			APICloudHttpClient.instance().request(post);
			post.setCallback(new RequestCallback() {
				@Override
				public void onFinish(HttpResult result) {
					// Spoof checks come first, in the order synthetic, mask, screen replay; any
					// confidence at or above its threshold gives unrecognized. A missing
					// face_genuineness or result_faceid object makes optJSONObject return null,
					// and the resulting exception is caught as unrecognized.
					if (result.success()) {
						try {
							JSONObject jsonObjectdata = new JSONObject(result.data);
							JSONObject face_genuineness = jsonObjectdata
									.optJSONObject("face_genuineness");
							double mask_confidence = face_genuineness
									.getDouble("mask_confidence");
							double mask_threshold = face_genuineness
									.getDouble("mask_threshold");

							double synthetic_face_confidence = face_genuineness
									.getDouble("synthetic_face_confidence");
							double synthetic_face_threshold = face_genuineness
									.getDouble("synthetic_face_threshold");

							double screen_replay_confidence = face_genuineness
									.getDouble("screen_replay_confidence");
							double screen_replay_threshold = face_genuineness
									.getDouble("screen_replay_threshold");

							if (synthetic_face_confidence >= synthetic_face_threshold) {
								// 判定为fake
								handleResult("unrecognized");
							} else if (mask_confidence >= mask_threshold) {
								// 判定为遮罩攻击
								handleResult("unrecognized");
							} else if (screen_replay_confidence >= screen_replay_threshold) {
								// 判定为二次翻拍
								handleResult("unrecognized");
							} else {
								// 判定有人脸
								JSONObject result_faceid = jsonObjectdata
										.optJSONObject("result_faceid");
								double confidence = result_faceid
										.getDouble("confidence");
								JSONObject threshold_values = result_faceid
										.optJSONObject("thresholds");
								double threshold = threshold_values
										.getDouble(thresholds);
								// Equal values count as a match: with a threshold of 0.74, a
								// confidence of 0.80 or 0.74 succeeds and 0.70 does not.
								if (threshold <= confidence) {
									handleResult("succeed");
								} else {
									handleResult("unrecognized");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handleResult("unrecognized");
						}

					} else {
						// Transport or HTTP failures are reported the same way as a rejected face.
						handleResult("unrecognized");
					}
				}
			});
		}
}

	@Override
	public void onDetectionFailed(final DetectionFailedType type) {

		// Any failure restarts from the first action. It also clears the progress counter and the
		// session flag, so the next good frame can start a session again.
		promptText.setText("请调整姿势");
		stepPrompt.setVisibility(View.INVISIBLE);
		timer = 0;
		int failedMessageID = UZResourcesIDFinder.getResStringID("liveness_detection_failed");
		switch (type) {
		case TIMEOUT:
			failedMessageID = UZResourcesIDFinder
					.getResStringID("liveness_detection_failed_timeout");
			break;
		case ACTIONBLEND:
			failedMessageID = UZResourcesIDFinder
					.getResStringID("liveness_detection_failed_action_blend");
			break;
		case NOTVIDEO:
			failedMessageID = UZResourcesIDFinder
					.getResStringID("liveness_detection_failed_not_video");
			break;
		default:
			break;
		}
		L.e("TAG", "活体检测进入失败的方法");
		isHandleStart = false;
		// 当活体检测失败时，修改step为0
		mCurStep = 0;
		changeType(mDetectionSteps.get(mCurStep), 10);

	}

	@Override
	public void onFrameDetected(long timeout, DetectionFrame detectionFrame) {
		detectionFrameTemp(detectionFrame);
	}

	

	private void detectionFrameTemp(DetectionFrame detectionFrame) {
		// When the device is upright, the occlusion and quality checks run. Otherwise a prompt is
		// shown only when sensorUtil.Y is 7 or less, and any other reading changes nothing.
		if (sensorUtil.isVertical()) {
			faceOcclusion(detectionFrame);
		} else {
			if (sensorUtil.Y <= 7) {
				stepPrompt.setVisibility(View.INVISIBLE);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText("请调整姿势");
			}
		}

	}

	private void faceOcclusion(DetectionFrame detectionFrame) {
		deal(detectionFrame);
	}

	/**
	 * Progress ticks; the handler below counts it up and stops re-posting once it passes 100.
	 */
	int timer = 0;

	/**
	 * Each message moves the bar up by one and re-posts itself with no delay while timer is 100 or
	 * less. The bar therefore fills from 1 to 100 as fast as the looper handles messages.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			timer++;
			if (timer <= 100) {
				mCircleProgressBar.setProgress(timer);
				handler.sendEmptyMessageDelayed(0, 0);

			}

		}
	};

	/**
	 * 脸部检测部分
	 */
	private FaceQualityManager mFaceQualityManager;
	private boolean isHandleStart;
	/**
	 * Limits how often prompts appear. It grows on every frame, and a message shows only once it
	 * exceeds 10: frames 1 to 10 stay silent, the 11th shows the text and resets it to 0.
	 */
	private int mFailFrame = 0;

	private void deal(DetectionFrame detectionFrame) {
		mFailFrame++;

		if (detectionFrame != null) {
			FaceInfo faceInfo = detectionFrame.getFaceInfo();
			if (faceInfo != null) {
				// An eye or mouth occlusion above 0.8 returns early, before the quality check, so
				// a session cannot start while the face is covered.
				if (faceInfo.eyeLeftOcclusion > 0.8
						|| faceInfo.eyeRightOcclusion > 0.8) {
					if (mFailFrame > 10) {
						mFailFrame = 0;
						stepPrompt.setVisibility(View.INVISIBLE);
						promptText.setVisibility(View.VISIBLE);
						promptText.setText("请勿遮挡眼睛");
					}
					return;
				} else if (faceInfo.mouthOcclusion > 0.8) {
					if (mFailFrame > 10) {
						mFailFrame = 0;
						stepPrompt.setVisibility(View.INVISIBLE);
						promptText.setVisibility(View.VISIBLE);
						promptText.setText("请勿遮挡嘴");
					}
					return;
				}

			}
		}

		List<FaceQualityManager.FaceQualityErrorType> errorTypeList = mFaceQualityManager
				.feedFrame(detectionFrame);
		faceInfoChecker(errorTypeList);

	}

	/**
	 * Only the first error in the list picks the text. FACE_OUT_OF_RECT and unlisted types keep
	 * the general prompt. A null or empty list means the frame is good and starts the session.
	 */
	public void faceInfoChecker(
			List<FaceQualityManager.FaceQualityErrorType> errorTypeList) {
		if (errorTypeList != null && errorTypeList.size() != 0) {
			String infoStr = "请调整姿势";
			FaceQualityManager.FaceQualityErrorType errorType = errorTypeList
					.get(0);

			if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_NOT_FOUND
					|| errorType == FaceQualityManager.FaceQualityErrorType.FACE_POS_DEVIATED
					|| errorType == FaceQualityManager.FaceQualityErrorType.FACE_NONINTEGRITY
					|| errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_DARK) {
				infoStr = "请调整姿势";
			} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_BRIGHT) {
				infoStr = "请让光线再暗点";
			} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_SMALL) {
				infoStr = "请再靠近一些";
			} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_LARGE) {
				infoStr = "请离远一些";
			} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_OUT_OF_RECT) {

			} else {

			}
			if (mFailFrame > 10) {

				mFailFrame = 0;
				promptText.setText(infoStr);

			}
		} else {
			handleStart();
		}

	}

	/**
	 * Good frames arrive continuously, and the flag ensures the session starts only once per
	 * reset; starting also replaces jsonObject with a new, empty payload.
	 */
	private void handleStart() {
		if (!isHandleStart) {
			isHandleStart = true;
			mainHandler.post(mTimeoutRunnable);
			jsonObject = new JSONObject();
		}
	}

	private void initDetecteSession() {
		// Runs only while a camera is open. It rewinds to step 0, resets the detector, starts the
		// progress animation and announces the first action.
		if (null != mICamera.mCamera) {
			mCurStep = 0;
			mDetector.reset();
			handler.sendEmptyMessageDelayed(0, 0);
			changeType(mDetectionSteps.get(0), 30);
		}
	}

	/**
	 * Maps action codes 1 to BLINK, 2 to MOUTH, 3 to POS_YAW and 4 to POS_PITCH, keeping their
	 * order and any duplicates. Other codes are dropped, so [1, 5, 3] becomes [BLINK, POS_YAW].
	 */
	public void detectionTypeInit() {
		ArrayList<Integer> list = getIntent().getIntegerArrayListExtra(
				"tempSetp");
		ArrayList<DetectionType> tmpTypes = new ArrayList<DetectionType>();

		for (Integer action : list) {
			if (action == 1) {
				tmpTypes.add(DetectionType.BLINK);
			} else if (action == 2) {
				tmpTypes.add(DetectionType.MOUTH);
			} else if (action == 3) {
				tmpTypes.add(DetectionType.POS_YAW);
			} else if (action == 4) {
				tmpTypes.add(DetectionType.POS_PITCH);
			}

		}

		// list.size() is only a capacity hint; the list holds only the recognised actions.
		mDetectionSteps = new ArrayList<DetectionType>(list.size());
		for (int i = 0; i < tmpTypes.size(); i++) {
			mDetectionSteps.add(tmpTypes.get(i));
		}
	}

	/**
	 * Every path ends here with either "succeed" or "unrecognized". A JSONException is only
	 * logged, and the activity still returns and finishes.
	 */
	private void handleResult(final String result) {
		try {
			jsonObject.put("result", result);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("result", jsonObject.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * On step 0 the action's own sound plays and the detector switches at once. On later steps a
	 * "well done" sound plays and the next type goes to the media player's completion listener,
	 * while onDetectionSuccess's return value switches the detector.
	 */
	public void changeType(DetectionType detectiontype, long liveTime) {
		promptText.setVisibility(View.INVISIBLE);
		stepPrompt.setVisibility(View.VISIBLE);
		if (mCurStep == 0) {

			// 播放第一个动作的提示
			mIMediaPlayer.doPlay(mIMediaPlayer.getSoundRes(detectiontype));
			mDetector.changeDetectionType(mDetectionSteps.get(0));

		} else {

			// 播放不错哟
			int meglive_well_done = UZResourcesIDFinder
					.getResRawID("meglive_well_done");
			mIMediaPlayer.doPlay(meglive_well_done);
			mIMediaPlayer.setOnCompletionListener(detectiontype);
		}
		if (detectiontype == DetectionType.BLINK) {
			stepPrompt.setText("请眨眼");
		} else if (detectiontype == DetectionType.MOUTH) {
			stepPrompt.setText("请张嘴");
		} else if (detectiontype == DetectionType.POS_YAW) {
			stepPrompt.setText("请左右转头");
		} else if (detectiontype == DetectionType.POS_PITCH) {
			stepPrompt.setText("请上下点头");
		}
	}

	private boolean mHasSurface = false;

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// The preview starts first, then the listener is attached. actionDetect receives this
		// activity, which implements Camera.PreviewCallback.
		mHasSurface = true;
		doPreview();
		mDetector.setDetectionListener(this);
		mICamera.actionDetect(this);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mHasSurface = false;
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private void doPreview() {
		// Only starts the preview when a surface exists, because the TextureView has no
		// SurfaceTexture before then.
		if (mHasSurface) {
			mICamera.startPreview(camerapreview.getSurfaceTexture());
		}
	}

	private void showDialog(String str, String thePromptMessage) {
		selfDialog = new SelfDialog(this);
		selfDialog.setTitle(str);
		selfDialog.setMessage(thePromptMessage);
		// Retry clears the session flag. It restarts the countdown only after expiry, builds a new
		// Detector through initData (the timeout path released the old one) and rewinds to step 0.
		selfDialog.setYesOnclickListener("再试一次", new onYesOnclickListener() {
			@Override
			public void onYesClick() {
				isHandleStart = false;
				if(time<=0){
					
					time = 30;
					if (CountdownTimer!=null) {
						
						if (mTimerTask!=null) {
							mTimerTask.cancel();
						}
			
						mTimerTask = new MyTimerTask();// 倒计时
						CountdownTimer.schedule(mTimerTask, time, 1000);
						
					
					}
			
				}
				initData();
				// The listener belongs to the Detector instance, so the new one created by
				// initData needs it attached again.
				mDetector.setDetectionListener(LivenessActivity.this);
				mCurStep = 0;
				mDetector.reset();
				selfDialog.dismiss();
			}
		});
		selfDialog.setNoOnclickListener("关闭", new onNoOnclickListener() {
			@Override
			public void onNoClick() {
				mTimerTask.cancel();
				mDialogUtil.onDestory();
				sensorUtil.release();
				mainHandler.removeCallbacksAndMessages(null);
				mICamera.closeCamera();
				selfDialog.dismiss();
				// The dialog can appear before any session has created the payload, and
				// handleResult writes into it.
				if (jsonObject == null) {
					jsonObject = new JSONObject();
				}
				handleResult("unrecognized");
				
				finish();
			}
		});
		selfDialog.show();
	}

	/**
	 * Clears the bar before setting the value, so it jumps straight to progress and does not add
	 * to the old value.
	 */
	public void setprogress(int progress) {
		mCircleProgressBar.reset();
		mCircleProgressBar.setProgress(progress);
	}

	/**
	 * Runs on the Timer's background thread, which is why the dialog is posted through
	 * runOnUiThread. The exact check against 0 cancels the task and releases the detector before
	 * showing the timeout dialog.
	 */
	class MyTimerTask extends TimerTask {

		public void run() {
			time--;
			L.e("TAG", time + "");
			if (time ==0) {
				mTimerTask.cancel();
				runOnUiThread(new Runnable() {// UI thread
					@Override
					public void run() {
						if (mDetector != null) {
							mDetector.release();
							
						}
				
						showDialog("刷脸超时","提示:正对手机更容易成功!");
						
						}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainHandler.removeCallbacksAndMessages(null);
		mICamera.closeCamera();
		mIMediaPlayer.close();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the shared Timer ends its background thread, so no further countdown can be
		// scheduled on this instance.
		mTimerTask.cancel();
		CountdownTimer.cancel();
		mHandlerThread.quit();
		if (mDetector != null) {
			mDetector.release();
		}
		mDialogUtil.onDestory();
		sensorUtil.release();
		if (selfDialog != null) {
			selfDialog.dismiss();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (selfDialog != null) {
			selfDialog.dismiss();
		}
		mTimerTask.cancel();
		return super.onKeyDown(keyCode, event);

	}

}
