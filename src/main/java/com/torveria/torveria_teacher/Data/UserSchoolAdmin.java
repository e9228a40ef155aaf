/*
 * A school admin is parsed and stored exactly as a teacher, adding nothing.
 */
package com.torveria.torveria_teacher.Data;

/**
 * 学校管理员
 */
@SuppressWarnings("serial")
public class UserSchoolAdmin extends UserTeacher {
	
	public UserSchoolAdmin() {
	}
}
