/*
 * Holds one course type, and json2List parses a JSON array. The fields are package-private, so
 * name is set only by Gson or code in this package.
 */
package cn.com.bc.pk.sd.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程类型（课程类型接口的 data），也存进本地数据库
 */
public class CourseType {
	int id;
	String name;//类型名称

	public static List<CourseType> json2List(String json) {
		return new Gson().fromJson(json, new TypeToken<List<CourseType>>() {
		}.getType());
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
}
