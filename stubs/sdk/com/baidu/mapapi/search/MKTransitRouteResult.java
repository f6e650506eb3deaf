// Stand-in for the Baidu search SDK's MKTransitRouteResult (a transit route): only the type exists; the stand-in MKSearch never produces one.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
