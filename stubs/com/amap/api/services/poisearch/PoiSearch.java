// Stand-in for the map's POI server, which is not here: every search answers the listener later,
// on the main looper, with code 27, the network error.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {

		final String ctgr;
		int pageSize;
		int pageNum;

		/**
		 * The keyword and city are dropped here; the map SDK's query searches with them.
		 */
		public Query(String query, String ctgr, String city) {
			this.ctgr = ctgr;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {

		final LatLonPoint center;
		final int radiusInMeters;

		/**
		 * isDistanceSort is ignored here; the map SDK sorts by distance when it is true.
		 */
		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		Log.i("PoiSearch", "'" + query.ctgr + "' page " + query.pageNum + " size " + query.pageSize + " within "
				+ bound.radiusInMeters + " m of " + bound.center + ": no map server here");
		new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(null, 27));
	}
}
