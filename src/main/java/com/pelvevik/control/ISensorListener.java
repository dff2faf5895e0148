/*
 * Callback receiving a pair of signed byte offsets through moveToDrect.
 */
package com.pelvevik.control;

public interface ISensorListener {
	public void moveToDrect(byte _xOff, byte _yOff);
};
