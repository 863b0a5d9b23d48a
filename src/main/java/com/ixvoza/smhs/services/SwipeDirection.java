/*
 * Direction of a dashboard move, chosen by arrow clicks or auto-rotation.
 */
package com.ixvoza.smhs.services;

public enum SwipeDirection {
	NONE, LEFT, RIGHT;
}
