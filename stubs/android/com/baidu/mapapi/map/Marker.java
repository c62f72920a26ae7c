// Stand-in for a Baidu map marker: the type marker-click listeners receive.
package com.baidu.mapapi.map;

public class Marker {
}
