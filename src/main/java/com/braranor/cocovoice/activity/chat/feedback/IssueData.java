package com.braranor.cocovoice.activity.chat.feedback;

/**
 * Exposes an issue's report id and the string resource for its label.
 */
public interface IssueData {
	int getIssueId();

	int getTextResId();
}
