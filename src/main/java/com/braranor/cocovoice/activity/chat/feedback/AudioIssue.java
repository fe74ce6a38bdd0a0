/*
 * Models one audio-call problem as a fixed issue id plus a label string resource, and builds the
 * audio checklist shown on the first feedback page; each id is what ends up in a submitted call
 * report.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class AudioIssue implements IssueData {
	private int issueId;
	private int textResId;

	public AudioIssue(int issueId, int textResId) {
		this.issueId = issueId;
		this.textResId = textResId;
	}

	@Override
	public int getIssueId() {
		return issueId;
	}

	@Override
	public int getTextResId() {
		return textResId;
	}

	/**
	 * Returns a new list each call, in array order, so list position i always maps to id 1001 + i;
	 * with seven resources the ids run 1001 to 1007 (index 6 gives 6 + 1000 + 1 = 1007).
	 */
	public static List<AudioIssue> listAudioIssues() {
		List<AudioIssue> ret = new ArrayList<AudioIssue>();
		int[] talkBadResIds = new int[] { R.string.baba_audio_issues_1,
				R.string.baba_audio_issues_2, R.string.baba_audio_issues_3,
				R.string.baba_audio_issues_4, R.string.baba_audio_issues_6,
				R.string.baba_audio_issues_8, R.string.baba_audio_issues_10, };
		for (int i = 0; i < talkBadResIds.length; ++i) {
			// audio issue ids start at 1001
			ret.add(new AudioIssue(i + 1000
					+ 1, talkBadResIds[i]));
		}
		return ret;
	}
}
