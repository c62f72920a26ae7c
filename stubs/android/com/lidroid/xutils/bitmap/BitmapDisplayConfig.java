// Replacement for xUtils' BitmapDisplayConfig: the display settings handed to load callbacks (the app reads none).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
