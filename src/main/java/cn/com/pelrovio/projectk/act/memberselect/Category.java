/*
 * Names the three sources a member can be picked from: people, departments and groups.
 */
package cn.com.pelrovio.projectk.act.memberselect;

public enum Category {
	people,department,group
	
}
