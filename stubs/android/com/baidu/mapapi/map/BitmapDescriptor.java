// Stand-in for a Baidu map icon; nothing is drawn here.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
