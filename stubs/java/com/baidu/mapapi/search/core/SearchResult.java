// Stand-in for the Baidu search SDK's result base: the outcome of a search as an error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		/** Results found. */
		NO_ERROR,
		/** Nothing matched. */
		RESULT_NOT_FOUND,
		/** Nothing matched in the city asked for, but something did in another city. */
		AMBIGUOUS_KEYWORD
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
