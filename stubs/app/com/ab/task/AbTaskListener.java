// Stand-in for AndBase's AbTaskListener (com.ab.task): get() runs in the background, update() on the main thread after it.
package com.ab.task;

public abstract class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
