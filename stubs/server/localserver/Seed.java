// Seed data of the local backend: the areas it serves, the routes offered in them, the points-shop goods and the current app version.
package localserver;

final class Seed {

	/** code, name */
	static final String[][] AREAS = {
			{ "001", "嘉祥县" }, { "002", "金乡县" }, { "003", "梁山县" }, { "004", "汶上县" } };

	/** id, areaCode, city, start, end, startPointX, startPointY, endPointX, endPointY */
	static final String[][] ROUTES = {
			{ "1", "001", "济宁市", "嘉祥县城", "纸坊镇", "116.342", "35.408", "116.401", "35.352" },
			{ "2", "001", "济宁市", "嘉祥县城", "梁宝寺镇", "116.342", "35.408", "116.193", "35.591" },
			{ "3", "001", "济宁市", "嘉祥县城", "济宁市区", "116.342", "35.408", "116.587", "35.415" },
			{ "4", "001", "济宁市", "纸坊镇", "济宁市区", "116.401", "35.352", "116.587", "35.415" },
			{ "5", "002", "济宁市", "金乡县城", "鱼台县城", "116.311", "35.067", "116.650", "35.012" },
			{ "6", "002", "济宁市", "金乡县城", "济宁市区", "116.311", "35.067", "116.587", "35.415" },
			{ "7", "003", "济宁市", "梁山县城", "嘉祥县城", "116.096", "35.802", "116.342", "35.408" },
			{ "8", "004", "济宁市", "汶上县城", "济宁市区", "116.489", "35.732", "116.587", "35.415" } };

	/** goodsID, goodsTitle, goodsScore, goodsNumber (stock), placeholder colour */
	static final String[][] GOODS = {
			{ "G001", "车载手机支架", "200", "20", "3F7FBF" },
			{ "G002", "汽车坐垫", "800", "5", "BF7F3F" },
			{ "G003", "加油卡50元", "1500", "10", "3FBF5F" },
			{ "G004", "保温杯", "300", "0", "9F3FBF" } };

	static final int VERSION_CODE = 1;
	static final String VERSION_NAME = "1.0";
	static final String UPDATE_LOG = "首个版本";

	private Seed() {
	}
}
