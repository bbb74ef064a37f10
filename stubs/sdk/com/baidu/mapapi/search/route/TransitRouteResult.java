/* Stand-in for the Baidu Map SDK's TransitRouteResult: the answer of a transit route search. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
