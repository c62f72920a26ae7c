// Stand-in for a Baidu route line.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
