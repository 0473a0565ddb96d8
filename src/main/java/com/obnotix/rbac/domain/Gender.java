/*
 * Two-valued gender read and written through IUser getGender and setGender.
 */
package com.obnotix.rbac.domain;

public enum Gender {
	MALE, FEMALE
}
