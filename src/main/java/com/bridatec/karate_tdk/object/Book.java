/*
 * Holds one book as the lists and the history use it: its catalogue fields, such as id, title,
 * author, image and billing type, plus fields about the last chapter read. String fields start as
 * empty strings and int fields as zero, so an unset field is never null. Several fields have
 * setters only.
 */
package com.bridatec.karate_tdk.object;

public class Book {
	private String id = "";
	private String title = "";
	private String author = "";
	private String publisher = "";
	/**
	 * HistoryFragment copies this into GlobalValue.imagebook before it opens the chapter list.
	 */
	private String image = "";
	private String desc = "";
	private int type;
	private String attachment = "";
	/**
	 * In HistoryFragment, 2 without a subscription opens StoreActivity; any other value opens the
	 * chapter list.
	 */
	private int billingType;
	/**
	 * Also written by setChapLast, so whichever setter runs last wins.
	 */
	private String titleChapter = "";
	private int chapterId;
	private int bookId;
	private int bookMark;
	private String time = "";
	private int chapterIndex;
	private String directURL = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getBillingType() {
		return billingType;
	}

	public void setBillingType(int billingType) {
		this.billingType = billingType;
	}

	public String getTitleChapter() {
		return titleChapter;
	}

	public void setTitleChapter(String titleChapter) {
		this.titleChapter = titleChapter;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getBookMark() {
		return bookMark;
	}

	public void setBookMark(int bookMark) {
		this.bookMark = bookMark;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setDirectURL(String directURL) {
		this.directURL = directURL;
	}

	/**
	 * The last chapter's title as the history table stores it; the same value as titleChapter.
	 */
	public void setChapLast(String chapLast) {
		this.titleChapter = chapLast;
	}
}
