// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.sug.SuggestionResult); not the SDK itself.
// Search-as-you-type suggestions.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
