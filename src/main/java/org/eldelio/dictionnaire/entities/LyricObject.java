/*
 * Public mutable fields hold one timed sentence; no constructor sets them.
 */
package org.eldelio.dictionnaire.entities;

/*
 * 有声阅读文章中的一句话，名字为lrc
 */
public class LyricObject {
	public int begintime; //开始时间
	public int endtime; //结束时间
	public int timeline; //1000*lenth(at)
	public String lrc;
}
