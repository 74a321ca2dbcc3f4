/*
 * Write-mostly holder for one badge: id, code, rank and short name have setters only, and
 * description is the one field that can be read back.
 */
package es.vallatec.loc.droid.bean;

/**
 * Insignia de un usuario; BadgeUser las agrupa por rango ("golden", "silver", "bronze").
 */
public class Badge {

	private int id;
	private String code;
	/**
	 * A plain string with no check on its value, so any rank text is stored as given.
	 */
	private String rank;
	private String shortName;
	private String description;

	public void setId(int id) {
		this.id = id;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
