/*
 * Per-uid remote video sample; timestamp defaults to its creation time.
 */
package com.braranor.cocovoice.activity.chat.agora;

class RemoteVideoStats
{
	int width;
	int height;
	int fps;
	int bitrate;
	int lostRate;
	long timestamp = System.currentTimeMillis();
}
