/*
 * Stand-in for the speech engine SDK (not served): an error code and its description.
 */
package com.baidu.tts.client;

public class SpeechError {

	public int code;
	public String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return description;
	}
}
