// Stand-in for the app's backend server: the data it ships with, as plain JSON read once by
// BackendServer (provinces with their cities, each city with its districts and schools and a
// point used to find the nearest city; event and group labels; the default form questions whose
// titles CreateFormActivity matches against its strings).
package backend;

final class Seed {

	static final String AREAS = """
		[
		 {"id": 1, "name": "北京", "children": [
		  {"id": 2, "name": "北京", "latitude": 39.915, "longitude": 116.404,
		   "districts": [{"id": 101, "name": "东城区"}, {"id": 102, "name": "海淀区"}, {"id": 103, "name": "朝阳区"}],
		   "schools": [{"id": 201, "name": "北京大学"}, {"id": 202, "name": "清华大学"}]}]},
		 {"id": 25, "name": "上海", "children": [
		  {"id": 29, "name": "上海", "latitude": 31.236, "longitude": 121.480,
		   "districts": [{"id": 301, "name": "黄浦区"}, {"id": 302, "name": "徐汇区"}, {"id": 303, "name": "浦东新区"}],
		   "schools": [{"id": 667, "name": "复旦大学"}, {"id": 668, "name": "同济大学"}, {"id": 669, "name": "上海交通大学"}]}]},
		 {"id": 10, "name": "江苏", "children": [
		  {"id": 30, "name": "南京", "latitude": 32.060, "longitude": 118.797,
		   "districts": [{"id": 401, "name": "玄武区"}, {"id": 402, "name": "鼓楼区"}],
		   "schools": [{"id": 501, "name": "南京大学"}, {"id": 502, "name": "东南大学"}]},
		  {"id": 31, "name": "苏州", "latitude": 31.299, "longitude": 120.585,
		   "districts": [{"id": 411, "name": "姑苏区"}, {"id": 412, "name": "工业园区"}],
		   "schools": [{"id": 511, "name": "苏州大学"}]}]}
		]""";

	static final String EVENT_LABELS = """
		[{"id": 1, "name": "户外"}, {"id": 2, "name": "运动"}, {"id": 3, "name": "聚会"},
		 {"id": 4, "name": "讲座"}, {"id": 5, "name": "公益"}, {"id": 6, "name": "旅行"}]""";

	static final String GROUP_LABELS = """
		[{"id": 1, "name": "兴趣"}, {"id": 2, "name": "同乡"}, {"id": 3, "name": "校友"},
		 {"id": 4, "name": "运动"}, {"id": 5, "name": "读书"}, {"id": 6, "name": "公益"}]""";

	/** In this order they get the question ids 1 to 12. */
	static final String DEFAULT_QUESTIONS = """
		[{"title": "姓名", "widgetType": "input", "data": []},
		 {"title": "邮箱", "widgetType": "input", "data": []},
		 {"title": "手机", "widgetType": "input", "data": []},
		 {"title": "生日", "widgetType": "input", "data": []},
		 {"title": "身份证号", "widgetType": "input", "data": []},
		 {"title": "学校", "widgetType": "input", "data": []},
		 {"title": "情感状态", "widgetType": "select", "data": ["单身", "恋爱中", "已婚", "保密"]},
		 {"title": "QQ", "widgetType": "input", "data": []},
		 {"title": "爱好", "widgetType": "textarea", "data": []},
		 {"title": "特长", "widgetType": "textarea", "data": []},
		 {"title": "性别", "widgetType": "radio", "data": ["男", "女"]},
		 {"title": "申请理由", "widgetType": "textarea", "data": []}]""";
}
