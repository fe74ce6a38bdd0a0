/*
 * Supplies the fixed list of audio feedback issues, each pairing a numeric issue id with a string
 * resource shown as the row text in the feedback list.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class AudioIssueModel implements IssueModel
{

    private int    resId;
    private int    issueId;

    public AudioIssueModel(int issueId, int resId)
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
        return TYPE_AUDIO;
    }

    /**
     * Ids come from the array position, not from the number in the resource name. The seven
     * entries get 1001 through 1007, so baba_audio_issues_6 at index 4 gets 1005. Reordering or
     * inserting entries changes the ids of the entries that follow.
     */
    public static List<AudioIssueModel> getAllAudioIssues()
    {
        List<AudioIssueModel> list = new ArrayList<AudioIssueModel>();
        int[] resIds =
        { R.string.baba_audio_issues_1, R.string.baba_audio_issues_2, R.string.baba_audio_issues_3, R.string.baba_audio_issues_4, R.string.baba_audio_issues_6,
                R.string.baba_audio_issues_8, R.string.baba_audio_issues_10, };
        for (int i = 0; i < resIds.length; i++)
        {
            AudioIssueModel model = new AudioIssueModel(i + 1000 + 1, resIds[i]);
            list.add(model);
        }
        return list;
    }
}
