/*
 * Receives share intents and passes them on to SnsUploadActivity, then closes itself. onResume
 * runs handleShareIntent and then finish on every resume, so the moments screen inflated in
 * onCreate is shown only briefly. A single text share becomes either a web clip message or plain
 * share text. Single and multiple image shares are turned into file paths. Nothing is passed on
 * when no user is logged in or when the intent has no action or no type.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PictureHelper;

import java.util.ArrayList;
import java.util.List;

public class MomentShareActivity extends BaseActivity {

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle(R.string.moments);
		super.setBackNavigation(false);
		inflateAndAddView(R.layout.chat_profile);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		handleShareIntent();
		finish();
	}

	private void handleShareIntent() {
		if(LoginedUserManager.getCurrentUser() == null) return;
		String action = getIntent().getAction();
		String type = getIntent().getType();
		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(type)) {
			return;
		}

		if (Intent.ACTION_SEND.equals(action)) {
			if ("text/plain".equals(type)) {
				final String title = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
				final String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
				if (sharedText != null) {
					// matches() needs the whole trimmed text to be one URL, so text with other
					// words around a link takes the plain text branch instead.
					if(Patterns.WEB_URL.matcher(sharedText.trim()).matches()) {
						WebclipChatMessage wccm = new WebclipChatMessage();
						wccm.setTitle(title);
						wccm.setUrl(sharedText.trim());
						Intent profileIn = new Intent(this, SnsUploadActivity.class);
						profileIn.putExtra("forward_msg", wccm);
						startActivity(profileIn);
					} else {
						Intent profileIn = new Intent(this, SnsUploadActivity.class);
						profileIn.putExtra("KEY_SHARE_TEXT", sharedText);
						startActivity(profileIn);
					}
				}
			} else if (type.contains("image/")) {
				final Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null) {
					String path = PictureHelper.getPathFromUri(uri);
					// When the URI cannot be resolved to a path, nothing is started and no message
					// is shown.
					if (!TextUtils.isEmpty(path)) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(path);
						Intent profileIn = new Intent(this, SnsUploadActivity.class);
						profileIn.putStringArrayListExtra(
								SnsUploadActivity.extraPaths,
								list);
						startActivity(profileIn);
					}
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			if (type.contains("image/")) {
				final List<Uri> uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (uris != null) {
					// Ten or more images are refused with a toast and nothing is forwarded.
					// Exactly nine still goes through.
					if(uris.size() > 9) {
						AppUtils.makeToast(this, getString(R.string.max_photos, 9), Toast.LENGTH_SHORT).show();
					} else {
						ArrayList<String> list = new ArrayList<String>();
						// URIs that resolve to no path are skipped, so the list can be shorter
						// than the share or even empty, and the upload screen is still started
						// with it.
						for (Uri uri : uris) {
							String path = PictureHelper.getPathFromUri(uri);
							if (!TextUtils.isEmpty(path)) {
								list.add(path);
							}
						}
						Intent profileIn = new Intent(this, SnsUploadActivity.class);
						profileIn.putStringArrayListExtra(
								SnsUploadActivity.extraPaths,
								list);
						startActivity(profileIn);
					}
				}
			} else {
				// Multiple shares that are not images, for example several text files, get only a
				// toast.
				AppUtils.makeToast(this, R.string.moments_unable_send, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
