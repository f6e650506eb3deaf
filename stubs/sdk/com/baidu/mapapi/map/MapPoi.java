// Stand-in for the Baidu map SDK's MapPoi: a place label of the base map; the stand-in map has none, so none is passed.
package com.baidu.mapapi.map;

public class MapPoi {
}
