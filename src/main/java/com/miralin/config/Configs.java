package com.miralin.config;

/**
 * 项目参数配置类
 * 
 */
public class Configs {

	// 缓存设置，单位：分钟
	/** @Fields Content_ListCacheTime 新闻列表缓存 */
	public static int Content_ListCacheTime = 5;

	/** @Fields Content_ContentCacheTime 新闻内容缓存 */
	public static int Content_ContentCacheTime = 3 * 24 * 60;

	/** @Fields ImageCacheTime 图片缓存 */
	public static int ImageCacheTime = 15 * 24 * 60;
	
	/** @Fields Content_DefaultCacheTime 其它缓存*/
	public static int Content_DefaultCacheTime = 3 * 24 * 60;
	
	/** @Fields DiscussCacheTime 评论缓存*/
	public static int DiscussCacheTime = 1 * 60;
	
	/** @Fields CITYNUMBER WEB参数 城市ID */
	public static String CITYNUMBER = "101100601";
	
	/** @Fields BAIDUMAPKEY 百度地图AK值 */
	public static String BAIDUMAPKEY = "YOUR_BAIDU_MAP_KEY";

	/** @Fields ServiceHeart 服务器心跳时间 */
	public static int ServiceHeart = 5000;
}
