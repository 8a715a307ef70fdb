package com.fw.gps.aikashenghuogoogle.model;

/** One user of UserList's account tree. */
public class UserModel {
	/** 1 when its children are shown, 0 when folded. */
	public int isOpen;
	/**
	 * These are public fields with no accessors; callers set and read them directly.
	 */
	public int userID;
	public String userName;
	public int parentID;
	public String loginName;
	/** The depth in the tree, 0 for the user that logged in. */
	public int level;
}
