// Stand-in for the Baidu suggestion search's result: the suggested keywords.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	private final List<String> suggestions;

	SuggestionResult(ERRORNO error, List<String> suggestions) {
		super(error);
		this.suggestions = suggestions;
	}

	public List<String> getAllSuggestions() {
		return suggestions;
	}
}
