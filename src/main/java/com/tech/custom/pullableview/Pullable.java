/*
 * Reports whether a content view is at the edge where pulling may begin.
 */
package com.tech.custom.pullableview;

public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
