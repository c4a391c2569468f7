/*
 * Holds one proverb: the full constructor fills id, French, Chinese and audio, but only the French
 * and Chinese text can be read or changed afterwards.
 */
package org.eldelio.dictionnaire.entities;

//法语谚语：id，法语，中文，音频
public class Yanyu {

	private int id;
	private String french;
	private String chinese;
	private String audio;

	public Yanyu() {
	}

	public Yanyu(int id, String french, String chinese, String audio) {
		this.id = id;
		this.french = french;
		this.chinese = chinese;
		this.audio = audio;
	}

	public String getFrench() {
		return french;
	}

	public void setFrench(String french) {
		this.french = french;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
}
