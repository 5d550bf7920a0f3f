// Stand-in for the Umeng share SDK's controller: keeps the content set per platform; openShare lets the user pick a platform, then hands its title, text and link to Android's own share (an ACTION_SEND chooser).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	private static final String TAG = "UMSocialService";

	private final String descriptor;
	private final ShareConfig config = new ShareConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	/** Keeps the content for the platform it is meant for; a later content for the same platform replaces it. */
	public void setShareMedia(BaseShareContent content) {
		if (content == null) {
			return;
		}
		contents.put(content.getTargetPlatform(), content);
	}

	public ShareConfig getConfig() {
		return config;
	}

	/**
	 * Lists the configured platforms that have both content and an added handler. The chosen
	 * one's title goes out as EXTRA_SUBJECT and its text and link as EXTRA_TEXT, through the
	 * system chooser. The boolean is accepted and not used.
	 */
	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> offered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA platform : config.getPlatforms()) {
			if (contents.get(platform) != null && UMSsoHandler.isAdded(platform)) {
				offered.add(platform);
			}
		}
		if (offered.isEmpty()) {
			Log.w(TAG, descriptor + ": no platform has both content and a handler; nothing to share");
			return;
		}
		String[] labels = new String[offered.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = offered.get(i).getLabel();
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						share(activity, offered.get(which));
					}
				})
				.show();
	}

	private void share(Activity activity, SHARE_MEDIA platform) {
		BaseShareContent content = contents.get(platform);
		StringBuilder text = new StringBuilder();
		if (content.getShareContent() != null) {
			text.append(content.getShareContent());
		}
		if (content.getTargetUrl() != null) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(content.getTargetUrl());
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (content.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Log.i(TAG, "share to " + platform + ": " + content.getTargetUrl());
		try {
			activity.startActivity(Intent.createChooser(send, platform.getLabel()));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app can take the share", e);
		}
	}
}
