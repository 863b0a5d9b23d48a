/*
 * Stores a value that deliver passes to the subclass's onDeliver; the task pool calls deliver once
 * its work ends.
 */
package com.task.pool;

public abstract class Callback {

	private Object value = null;

	public Callback(Object value) {
		setValue(value);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void deliver() {
		onDeliver(this.getValue());
	}

	public abstract void onDeliver(Object value);
}
