/*
 * Holds a total fixed at construction; fromNext has no setter, so it reads false.
 */
package com.taldedex.domain.message;

public class FootMessageEvent {
	
	private int total;
	private boolean fromNext;
	
	public FootMessageEvent(int total) {
		this.total=total;
	}
	
	public int getTotal() {
		return total;
	}
	public boolean isFromNext() {
		return fromNext;
	}
	
}
