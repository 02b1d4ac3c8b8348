// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// a place-name suggestion result, never produced here (only reverse geocoding answers), so empty.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
