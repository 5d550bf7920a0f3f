// Stand-in for the Umeng share SDK's panel settings: which platforms the share panel lists, in order.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareConfig {

	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	ShareConfig() {
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms = new ArrayList<SHARE_MEDIA>();
		if (media != null) {
			for (SHARE_MEDIA m : media) {
				if (m != null && !platforms.contains(m)) {
					platforms.add(m);
				}
			}
		}
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}
}
