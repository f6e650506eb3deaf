// Stand-in for the Baidu search SDK's MKShareUrlResult (a share URL): only the type exists; the stand-in MKSearch never produces one.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
