/*
 * Holds one vocabulary entry as three strings: a picture reference plus Chinese and French names,
 * set through the three-argument constructor or the setters.
 */
package org.eldelio.dictionnaire.entities;

public class CiHui {

	private String picture;
	private String nameCN;
	private String nameFRA;
	public CiHui(String picture, String nameCN, String nameFRA) {
		super();
		this.picture = picture;
		this.nameCN = nameCN;
		this.nameFRA = nameFRA;
	}
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public CiHui() {
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getNameCN() {
		return nameCN;
	}
	public void setNameCN(String nameCN) {
		this.nameCN = nameCN;
	}
	public String getNameFRA() {
		return nameFRA;
	}
	public void setNameFRA(String nameFRA) {
		this.nameFRA = nameFRA;
	}

}
