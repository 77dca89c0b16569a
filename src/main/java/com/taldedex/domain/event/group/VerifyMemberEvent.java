/*
 * Carries an int type; four constants 1 to 4 are defined, and the no-argument constructor leaves
 * type at 0.
 */
package com.taldedex.domain.event.group;

public class VerifyMemberEvent {
	public static final int PASS = 1;
	public static final int ISAGREE = 2;
	public static final int FAIL = 3;
	public static final int DELETE = 4;

	public int type;
	public VerifyMemberEvent() {

	}
	public VerifyMemberEvent(int type) {
		this.type = type;
	}
}
