/*
 * Exposes the JS methods of the speech module, each reading its options from the call's context.
 * Every method but init first checks isInited and otherwise replies "has no init"; once past that
 * check it stores its context as backcContext, so later listener errors reach the latest caller.
 * Engine calls return an int where 0 means success, and any other value is sent back as errorCode
 * with a null message. synthesize replies later through the listener with the file path, not at
 * once. init releases any current synthesizer before building a new one.
 */
package com.dorrobex.bdtts;

import android.text.TextUtils;
import android.util.Pair;

import com.dorrobex.bdtts.control.MySyntherizer;
import com.dorrobex.bdtts.utils.MouleUtil;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.TtsMode;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UZBdTTsMoudle extends BaseMoule{

	public UZBdTTsMoudle(UZWebView webView) {
		super(webView);
	}
	
	/**初始化
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            voiceModule 发音人选项，默认 0
                         volume 音量，默认 5
                         speed 合成语速，默认 5
                         pitch 合成音调，默认 5
                         mode TTS模式，"ONLINE" 为在线，其他值使用混合模式
	 */
	public void jsmethod_init(UZModuleContext moduleContext){
		// Listener errors go to this context until a later call replaces it.
		backcContext = moduleContext;
		// Clearing the flag lets init in the base class build a new synthesizer, so init can be
		// called again to change settings.
		MySyntherizer.isInitied = false;
		if(synthesizer != null){
			synthesizer.release();
			synthesizer = null;
		}
		// Any value other than exactly "ONLINE", including a missing one, selects mixed mode.
		String modeName = moduleContext.optString("mode");
		// Defaults are 0, 5, 5 and 5; the values reach getParams without range checks.
		int voiceModule = moduleContext.optInt("voiceModule", 0);
		int vol = moduleContext.optInt("volume",5);
		int speed = moduleContext.optInt("speed",5);
		int pitch = moduleContext.optInt("pitch",5);
		init(modeName,voiceModule,vol,speed,pitch,moduleContext);
	}
	

     /**验证是否能正常调用引擎，若返回错误码提示无权限使用该功能
 	 * @param moduleContext
 	 *            js方法传进来的参数
 	 *            mode 为 "ONLINE" 时检查在线授权，否则检查混合模式授权
 	 */
    public void jsmethod_authCheck(UZModuleContext moduleContext){
    	String modeName = moduleContext.optString("mode");
    	if(isInited()){
    		backcContext = moduleContext;
        	AuthInfo authInfo ;
        	// The mode checked here is read from this call and may differ from the one given to
        	// init.
        	if(TextUtils.equals(modeName, "ONLINE")){
        	    authInfo = synthesizer.authCheck(TtsMode.ONLINE);
        	}else{
        		authInfo = synthesizer.authCheck(TtsMode.MIX);
        	}
        	// A null result gets only the plain "authError" reply, with no errorCode or msg.
        	if(authInfo != null){
        		if(authInfo.isSuccess()){
        			MouleUtil.succes(moduleContext);
        		}else{
        			// Code and message come from the TtsError held by the AuthInfo.
        			int errorCode = authInfo.getTtsError().getCode();
        			String msg = authInfo.getTtsError().getMessage();
        			errorCallBack(moduleContext,errorCode,msg);
        		}
        	}else{
        		MouleUtil.error(moduleContext, "authError");
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    }
    
    
    /**合成并播放
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            text 要播放的文本
	 */
    public void jsmethod_speak(UZModuleContext moduleContext){
    	String text = moduleContext.optString("text");
    	if(isInited()){
    		backcContext = moduleContext;
        	// The reply covers only this return code; the listener sends no reply when playback
        	// starts or ends.
        	int result = synthesizer.speak(text);
        	if(result == 0){
        		MouleUtil.succes(moduleContext);
        	}else{
        		// A nonzero result becomes errorCode, with msg left null.
        		errorCallBack(moduleContext,result,null);
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    	
    	
    }
    
    /**合成音频文件，完成后回调文件路径
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            text 要合成的文本
	 */
    public void jsmethod_synthesize(UZModuleContext moduleContext){
    	String text = moduleContext.optString("text");
    	if(isInited()){
    		backcContext = moduleContext;
    		// Must be set before synthesize so arriving audio is written to the file; a second
    		// call before finish overwrites it and only one reply is sent.
    		synContext = moduleContext;
        	// On 0 no reply is sent here; onSynthesizeFinish sends {path} and clears synContext.
        	int result = synthesizer.synthesize(text);
        	if(result != 0){
        		// Cleared on failure so later speak audio is not written or reported as this
        		// request.
        		synContext = null;
        		errorCallBack(moduleContext,result,null);
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    }
    
    /**合成播放一个句子序列
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            texts 要播放文本序列
	 *            {"message":"道路千万条","position":1}
	 */
    public void jsmethod_batchSpeak(UZModuleContext moduleContext){
    	JSONArray texts = moduleContext.optJSONArray("texts");
    	if(isInited()){
    		backcContext = moduleContext;
        	List<Pair<String, String>> speakTexts = new ArrayList<Pair<String, String>>();  
        	// Each entry becomes a pair of message and position as a string; a missing position
        	// becomes "0". Entries that throw JSONException are logged and skipped, so the batch
        	// may be shorter than texts. Missing texts, or texts that is not an array, gives an empty batch.
        	for(int i=0;texts != null && i<texts.length();i++){
        		try {
					JSONObject obj = (JSONObject) texts.get(i);
					// position goes through optInt and is stored as a string, for example 1
					// becomes "1".
					speakTexts.add(new Pair<String, String>(obj.optString("message"), String.valueOf(obj.optInt("position"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	// An empty list is still passed to the engine, and its result decides the reply.
        	int result = synthesizer.batchSpeak(speakTexts);
        	if(result == 0){
        		MouleUtil.succes(moduleContext);
        	}else{
        		errorCallBack(moduleContext,result,null);
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
        
    }
    
    /**继续播放
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            
	 */
    public void jsmethod_speakResume(UZModuleContext moduleContext){
    	if(isInited()){
    		backcContext = moduleContext;
    		// Same reply pattern as speak: 0 means success, else the code is passed on.
    		int result = synthesizer.resume();
    		if(result == 0){
        		MouleUtil.succes(moduleContext);
        	}else{
        		errorCallBack(moduleContext,result,null);
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    	
    }
    
    /**暂停播放
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            
	 */
    public void jsmethod_speakPause(UZModuleContext moduleContext){
    	if(isInited()){
    		backcContext = moduleContext;
        	// Same reply pattern as resume.
        	int result = synthesizer.pause();
        	if(result == 0){
        		MouleUtil.succes(moduleContext);
        	}else{
        		errorCallBack(moduleContext,result,null);
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    	
    	
    }
    
    /**停止合成引擎，即停止播放，合成，清空内部合成队列
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            
	 */
    public void jsmethod_stop(UZModuleContext moduleContext){
    	if(isInited()){
    		backcContext = moduleContext;
        	// Same reply pattern as resume.
        	int result = synthesizer.stop();
        	if(result == 0){
        		MouleUtil.succes(moduleContext);
        	}else{
        		errorCallBack(moduleContext,result,null);
        	}
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    	
    }
    
   /**结束语音合成，使用完调用
	 * @param moduleContext
	 *            js方法传进来的参数
	 *            
	 */
    public void jsmethod_release(UZModuleContext moduleContext){
    	if(isInited()){
    		backcContext = moduleContext;
    		synthesizer.release();
        	// Nulling synthesizer makes isInited false whatever the static flag holds, so later
        	// calls reply "has no init" until init runs again.
        	synthesizer = null;
        	// Success is sent as soon as release returns.
        	MouleUtil.succes(moduleContext);
    	}else{
    		MouleUtil.error(moduleContext, "has no init");
    	}
    	
    }
}
