// Stand-in for the Baidu suggestion search: the app only sets it up and releases it, and never asks for a suggestion, so it only keeps its listener.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
