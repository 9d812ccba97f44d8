/*
 * Stand-in for the speech engine SDK (not served): online or mixed synthesis.
 */
package com.baidu.tts.client;

public enum TtsMode {
	ONLINE, MIX
}
