// Small working replacement for the voice-message plugin: how a recording ends.
package com.audio.Record;

public interface GameVoiceListener {

	void onRecordError(String error, int playTime);

	void onRecordCompletion(String filePath, int playTime);
}
