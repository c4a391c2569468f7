/*
 * Carries one audio item's two name strings, both null until their setters are called.
 */
package org.eldelio.dictionnaire.entities;

public class Ecoute {
	//资讯中心中的音频item
	private String Fname;
	private String Cname;
	public String getFname() {
		return Fname;
	}
	public void setFname(String fname) {
		Fname = fname;
	}
	public String getCname() {
		return Cname;
	}
	public void setCname(String cname) {
		Cname = cname;
	}	
}
