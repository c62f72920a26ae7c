// Stand-in for a Baidu map point of interest: the type map-click listeners receive.
package com.baidu.mapapi.map;

public class MapPoi {
}
