/*
 * Carries a single int count with a getter and setter.
 */
package org.eldelio.dictionnaire.entities;

/**
 * 每周生词本中的一周：该周加入的生词数
 */
public class Shoucang {
	private int number;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
