// Stand-in for the Baidu search SDK's MKBusLineResult (a bus line): only the type exists; the stand-in MKSearch never produces one.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
