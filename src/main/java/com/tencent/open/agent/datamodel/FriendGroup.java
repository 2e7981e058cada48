package com.tencent.open.agent.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of buddies, such as the account's own groups or the app's recommended buddies.
 */
public class FriendGroup {

	public String name;
	/**
	 * Starts empty, never null, so buddies can be added at once.
	 */
	public List<Friend> friendList = new ArrayList<Friend>();
}
