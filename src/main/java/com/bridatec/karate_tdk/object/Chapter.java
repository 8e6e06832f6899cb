/*
 * Holds one chapter: string ids for itself and its book, a type, the attached file's URL and a few
 * display fields. It is Serializable so PDFViewFragment can carry it in a Bundle, and every field
 * is a String or an int. isBookMark looks the bookmark up by this chapter's book id and id.
 */
package com.bridatec.karate_tdk.object;

import android.content.Context;

import com.bridatec.karate_tdk.database.DatabaseUtility;

import java.io.Serializable;

public class Chapter implements Serializable {
	private String id = "";
	private String bookId = "";
	private String title = "";
	private String currentBookMarkIndex = "";
	private int type;
	private String attachedFile = "";
	private String directURL = "";
	private String image = "";
	private String titleBook = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCurrentBookMarkIndex() {
		return currentBookMarkIndex;
	}

	public void setCurrentBookMarkIndex(String currentBookMarkIndex) {
		this.currentBookMarkIndex = currentBookMarkIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAttachedFile() {
		return attachedFile;
	}

	public void setAttachedFile(String attachedFile) {
		this.attachedFile = attachedFile;
	}

	public String getDirectURL() {
		return directURL;
	}

	public void setDirectURL(String directURL) {
		this.directURL = directURL;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitleBook(String titleBook) {
		this.titleBook = titleBook;
	}

	/**
	 * Calls DatabaseUtility on every call; the answer is not kept in a field.
	 */
	public boolean isBookMark(Context context) {
		return DatabaseUtility.isBookMark(context, bookId, id);
	}
}
