/*
 * Models one video-call problem as an id and a label string resource and builds the video
 * checklist for the second feedback page. Its ids are kept apart from the audio range so both can
 * share one report list.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class VideoIssue implements IssueData {
	private int issueId;
	private int textResId;

	public VideoIssue(int issueId, int textResId) {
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
	 * Seven entries produce ids 2001 to 2007 in array order; index 4 gives 4 + 2000 + 1 = 2005.
	 */
	public static List<VideoIssue> listVideoIssues() {
		List<VideoIssue> ret = new ArrayList<VideoIssue>();
		int[] resIds = new int[] { R.string.baba_video_issues_1,
				R.string.baba_video_issues_2, R.string.baba_video_issues_3,
				R.string.baba_video_issues_4, R.string.baba_video_issues_6,
				R.string.baba_video_issues_7, R.string.baba_video_issues_9, };
		for (int i = 0; i < resIds.length; ++i) {
			// video issue ids start at 2001
			ret.add(new VideoIssue(i + 2000
					+ 1, resIds[i]));
		}
		return ret;
	}
}
