/*
 * Supplies the fixed list of video feedback issues, each pairing a numeric issue id with a string
 * resource shown as the row text in the feedback list.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class VideoIssueModel implements IssueModel
{

    private int    resId;
    private int    issueId;

    public VideoIssueModel(int issueId, int resId)
    {
        this.issueId = issueId;
        this.resId = resId;
    }

    @Override
    public int getIssueId()
    {
        return issueId;
    }

    @Override
    public int getIssueResourceId()
    {
        return resId;
    }

    @Override
    public int getType()
    {
        return TYPE_VIDEO;
    }

    /**
     * Ids follow the array position starting at 2001, so the seven entries get 2001 through 2007,
     * and baba_video_issues_7 at index 5 gets 2006. The 2000 base keeps them apart from the audio
     * ids, which start at 1001.
     */
    public static List<VideoIssueModel> getAllVideoIssues()
    {
        List<VideoIssueModel> list = new ArrayList<VideoIssueModel>();
        int[] resIds =
        { R.string.baba_video_issues_1, R.string.baba_video_issues_2, R.string.baba_video_issues_3, R.string.baba_video_issues_4, R.string.baba_video_issues_6,
                R.string.baba_video_issues_7, R.string.baba_video_issues_9, };
        for (int i = 0; i < resIds.length; i++)
        {
            VideoIssueModel model = new VideoIssueModel(i + 2000 + 1, resIds[i]);
            list.add(model);
        }
        return list;
    }
}
