/*
 * Immutable event describing a home button's state: a loading flag, a notif value, a function name
 * and a position, all set once in the constructor and exposed only through getters.
 */
package com.obtabex.etchetag.Events;

public class HomeButtonNotificationEvent {

	private final boolean isLoading;
	private final int notif;
	private final String functionName;
	private final int position;

	public HomeButtonNotificationEvent(boolean isLoading, int notif, String functionName, int position) {
		this.isLoading = isLoading;
		this.notif = notif;
		this.functionName = functionName;
		this.position = position;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public int getNotif() {
		return notif;
	}

	public String getFunctionName() {
		return functionName;
	}

	public int getPosition() {
		return position;
	}
}
