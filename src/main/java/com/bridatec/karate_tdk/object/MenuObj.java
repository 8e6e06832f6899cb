package com.bridatec.karate_tdk.object;

/**
 * One row of the drawer: its title, its icon and whether it is the selected row.
 */
public class MenuObj {
	/**
	 * title and icon are fixed at construction; only select changes.
	 */
	private String title;
	private int icon;
	private boolean select;

	public MenuObj(String title, int icon, boolean select) {
		this.title = title;
		this.icon = icon;
		this.select = select;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
