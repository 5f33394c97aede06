package com.valvaza.popup;

/**
 * One entry of a popup: its id and its title.
 */
public class ActionItem {
	private int actionId;
	private String title;

	/**
	 * Keeps both values as given; nothing here checks the id or the title.
	 */
	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}
}
