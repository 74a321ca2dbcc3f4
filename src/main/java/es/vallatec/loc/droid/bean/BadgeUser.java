/*
 * Keeps a user's badges in a map, each key naming a badge group such as GOLDEN, SILVER or BRONZE
 * and mapping to that group's list.
 */
package es.vallatec.loc.droid.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BadgeUser {

	public static final String GOLDEN="golden";
	public static final String SILVER="silver";
	public static final String BRONZE="bronze";

	Map<String, List<Badge>> badges = new HashMap<String, List<Badge>>();

	public List<Badge> getBadges(String typeBadge)
	{

		// Returns null for a key that was never set, and setting the same key again replaces the
		// earlier list.
		return badges.get(typeBadge);
	}

	public void setBadges(String typeBadge, List<Badge> listBadge)
	{

		this.badges.put(typeBadge, listBadge);
	}


}
