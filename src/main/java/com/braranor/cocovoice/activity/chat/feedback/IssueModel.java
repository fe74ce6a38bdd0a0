/*
 * Common view of an audio or video feedback issue: its id, label resource and type.
 */
package com.braranor.cocovoice.activity.chat.feedback;

public interface IssueModel
{
    public static int TYPE_VIDEO      = 0;
    public static int TYPE_AUDIO      = 1;
    int               getIssueId();
    int               getIssueResourceId();
    int               getType();
}
