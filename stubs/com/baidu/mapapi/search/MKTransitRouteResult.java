// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt):
// a transit route search result, never produced here (only reverse geocoding answers), so empty.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
