/*
 * Holds one name entry: an id, French and Chinese forms, a genre string and a colour int.
 */
package org.eldelio.dictionnaire.entities;

//这个是关于姓名的类，里面包含了ch，fr，还有genre，当然还有id
public class XinMing {

	private int id;
	private String ch;
	private String fr;
	private String genre;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Parameters arrive as id, fr, ch, genre, so fr comes before ch, unlike the field order; color
	 * is not set here and stays 0.
	 */
	public XinMing(int id, String fr, String ch, String genre) {
		super();
		this.id=id;
		this.fr = fr;
		this.ch = ch;
		this.genre = genre;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	private int color;
	  
	public String getFr() {
		return fr;
	}

	public void setFr(String fr) {
		this.fr = fr;
	}

	public String getCh() {
		return ch;
	}

	public void setCh(String ch) {
		this.ch = ch;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

}
