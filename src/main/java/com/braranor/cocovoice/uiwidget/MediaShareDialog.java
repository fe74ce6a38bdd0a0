package com.braranor.cocovoice.uiwidget;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * The share sheet of a picture or video file: the chosen app gets the file (from the
 * PathProvider) as a stream; "more" offers every app that takes it; "copy link" copies the file's
 * path.
 */
public class MediaShareDialog extends ShareMediaDialog implements ShareMediaDialog.ShareListener {

    /** Gives the path of the file to share. */
    public interface PathProvider {
        String getSharePath();
    }

    private static final String FILE_PROVIDER_AUTHORITY = "com.braranor.baba.provider";

    private final Context context;
    private PathProvider pathProvider;
    private String mimeType = "image/*";

    public MediaShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setListener(this);
        super.setMimeType(mimeType);
    }

    public void setPathProvider(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        super.setMimeType(mimeType);
    }

    @Override
    public String getChatId() {
        return "";
    }

    @Override
    public void onShare(ResolveInfo appNode, String sessionId, String type) {
        String path = pathProvider == null ? null : pathProvider.getSharePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (appNode == null && "1".equals(sessionId)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("path", path));
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (appNode != null) {
            intent.setClassName(appNode.activityInfo.packageName, appNode.activityInfo.name);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The app went away meanwhile: nothing is shared.
        }
    }
}
