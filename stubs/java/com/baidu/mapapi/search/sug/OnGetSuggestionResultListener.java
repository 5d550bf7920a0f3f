// Stand-in for the Baidu suggestion search's listener (see SuggestionSearch).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
