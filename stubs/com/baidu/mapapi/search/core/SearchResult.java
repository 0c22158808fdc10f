// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.core.SearchResult); not the SDK itself. A
// search answer with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
