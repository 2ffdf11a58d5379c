/*
 * Keeps a named list of users. addUser skips duplicates, judged by User.equals, which compares
 * only ids.
 */
package com.galbeto.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class UserGroup {
	protected List<User> members;

	protected String groupName;

	public UserGroup() {
		this("defaultGroup");
	}

	public UserGroup(String groupName) {
		this(groupName, new ArrayList<User>());
	}

	/**
	 * The given list is stored and returned by getUsers as is, so outside changes to it alter the
	 * group.
	 */
	public UserGroup(String groupName, List<User> userList) {
		super();
		this.members = userList;
		this.groupName = groupName;
	}

	public boolean addUser(User user) {
		if (!members.contains(user)) {
			members.add(user);
			return true;
		} else
			return false;
	}

	public boolean removeUser(User user) {
		return members.remove(user);
	}

	public List<User> getUsers() {
		return members;
	}

	public void setUsers(List<User> users) {
		this.members = users;
	}

	public void clear() {
		members.clear();
	}

	public boolean hasUser(User user) {
		return members.contains(user);
	}

}
