/*
 * Ends an ExitHelper's exit window: clears its backPressed flag and hides its toast.
 */
package com.taldedex.utils;

class ExitResetTask implements Runnable {
	final ExitHelper helper;

	ExitResetTask(ExitHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.backPressed = false;
		if (helper.toast != null) {
			helper.toast.cancel();
		}
	}
}
