// Stand-in for the Baidu POI search: searches places.txt by city and keyword, answering later on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceBook;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A place matches when its name or address contains the keyword. Matches in the city asked for
 * (any city when none is given) give NO_ERROR with one page of PAGE_SIZE places; none there but
 * some in another city give AMBIGUOUS_KEYWORD; none at all, or a page past the end, give
 * RESULT_NOT_FOUND. The result is posted to the main looper and goes to the listener set when it
 * runs; after destroy() nothing more is delivered.
 */
public class PoiSearch {

	static final int PAGE_SIZE = 10;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (destroyed || option == null) {
			return false;
		}
		final PoiResult result = search(option);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetPoiSearchResultListener l = listener;
				if (!destroyed && l != null) {
					l.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		mainHandler.removeCallbacksAndMessages(null);
	}

	private static PoiResult search(PoiCitySearchOption option) {
		List<PlaceBook.Place> found = PlaceBook.search(option.city, option.keyword);
		if (found.isEmpty()) {
			boolean elsewhere = option.city != null && !PlaceBook.search(null, option.keyword).isEmpty();
			return new PoiResult(elsewhere ? SearchResult.ERRORNO.AMBIGUOUS_KEYWORD
					: SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>());
		}
		int from = Math.max(0, option.pageNum) * PAGE_SIZE;
		if (from >= found.size()) {
			return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>());
		}
		List<PoiInfo> page = new ArrayList<PoiInfo>();
		for (PlaceBook.Place p : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
			page.add(p.toPoiInfo());
		}
		return new PoiResult(SearchResult.ERRORNO.NO_ERROR, page);
	}
}
