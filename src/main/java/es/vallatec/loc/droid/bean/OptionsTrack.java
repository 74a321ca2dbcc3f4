/*
 * Serializable name and point count of a track option. The count is held as a string, so
 * arithmetic needs parsing first.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

public class OptionsTrack implements Serializable{

	String name;
	String numPoints;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumPoints() {
		return numPoints;
	}
	public void setNumPoints(String numPoints) {
		this.numPoints = numPoints;
	}
	
	
}
