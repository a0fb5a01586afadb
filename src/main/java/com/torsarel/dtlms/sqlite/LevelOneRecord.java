/*
 * Plain holder for one contact row of the level table: circle, division, name, phone, email and
 * level, all as strings. The database helper fills it through its setters when it loads rows, and
 * reads it through its getters when it saves a row.
 */
package com.torsarel.dtlms.sqlite;

public class LevelOneRecord {

	public LevelOneRecord() {

	}

	/**
	 * The parameter order (name, phone, circle, division, email, level) differs from the table's
	 * column order, so arguments must be passed by this signature.
	 */
	public LevelOneRecord(String name, String phone, String circle, String division, String email,String level) {
		super();
		this.name = name;
		this.phone =phone;
		this.circle = circle;
		this.division = division;
		this.email = email;
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setId(int id) {
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCircle() {
		return circle;
	}
	public void setCircle(String circle) {
		this.circle = circle;
	}
	public String getDivision() {
		return division;
	}
	public void setDivision(String division) {
		this.division = division;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	String name;
	String phone;
	String circle;
	String division;
	String email;
	/**
	 * Holds the text that the load methods filter on, for example "1", "2" or "3".
	 */
	String level;
}
