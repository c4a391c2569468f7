/*
 * Holds a word string with its id; only the word can be read back.
 */
package org.eldelio.dictionnaire.entities;

/**
 * 单词（词典、生词本）
 */
public class Dict {
	private String id;
	private String word;

	public void setId(String id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
