/* Stand-in for the Baidu Map SDK's SearchResult: the base of search answers, with their error code. */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public ERRORNO error;

	/** Search error codes. */
	public enum ERRORNO {
		NO_ERROR, AMBIGUOUS_ROURE_ADDR, RESULT_NOT_FOUND
	}
}
