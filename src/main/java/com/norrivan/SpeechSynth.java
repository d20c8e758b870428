/*
 * Wraps a TextToSpeech engine and reports the end of each utterance to a SpeechListener. Once the
 * engine calls onInit, this object registers itself as the completion listener. Each speak call
 * flushes anything queued and uses the text as the utterance id passed back on completion.
 */
package com.norrivan;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class SpeechSynth implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	private final TextToSpeech tts;
	private SpeechListener speechListener;
	/**
	 * Reused across speak calls; only the utterance id entry is ever set, overwritten each time.
	 */
	private final HashMap<String, String> params = new HashMap<String, String>();
	
	public SpeechSynth(Context c, SpeechListener l) {
		tts = new TextToSpeech(c, this);
		speechListener = l;
	}
	
	@Override
	public void onInit(int status) {
		// Registered only once the engine has called back after construction, whatever status it
		// reports.
		tts.setOnUtteranceCompletedListener(this);
	}
	
	@Override
	public void onUtteranceCompleted(String uttId) {
		System.out.println("SpeechSynth.onUtteranceCompleted");
		speechListener.onSpeechComplete(uttId);
	}
	
	public void speak(String s) {
		// The text itself serves as the utterance id reported on completion
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, s);
	    tts.speak(s, TextToSpeech.QUEUE_FLUSH, params);
	}
	
	public void stop() {
		System.out.println("SPEECH STOP - SPEECH STOP - SPEECH STOP");
		tts.stop();
	}
	
	public void shutdown() {
		tts.shutdown();
	}
	
	public interface SpeechListener {
		public void onSpeechComplete(String uttId);
	}
}
