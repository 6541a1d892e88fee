// Stand-in for the map's POI service (there is no map server here): a city the server suggests
// searching in instead.
package com.amap.api.services.core;

/**
 * Empty here; the map SDK's class carries a city name and codes.
 */
public class SuggestionCity {
}
