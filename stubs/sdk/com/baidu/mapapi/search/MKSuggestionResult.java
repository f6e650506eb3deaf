// Stand-in for the Baidu search SDK's MKSuggestionResult (keyword suggestions): only the type exists; the stand-in MKSearch never produces one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
