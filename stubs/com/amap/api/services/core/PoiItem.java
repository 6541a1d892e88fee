// Stand-in for the map's POI service (there is no map server here): one place of a result.
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final String snippet;

	/**
	 * The map SDK's constructor also takes an id and a point before these.
	 */
	public PoiItem(String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
