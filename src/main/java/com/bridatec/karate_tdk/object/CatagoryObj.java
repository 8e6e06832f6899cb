package com.bridatec.karate_tdk.object;

/**
 * title starts as ""; order and status are only set, never read back here.
 */
public class CatagoryObj {
	private int id;
	private String title = "";
	private int order;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
