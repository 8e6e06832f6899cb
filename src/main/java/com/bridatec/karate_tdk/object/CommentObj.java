/*
 * Holds one comment: its chapter and book ids, the poster's name, the text, a date-time string and
 * a status. ModelManager.addComment hands it to ParameterFactory.addCommentParams to build the
 * posted form. id has a setter only.
 */
package com.bridatec.karate_tdk.object;

public class CommentObj {
	private int id;
	private int chapterId;
	private int bookId;
	private String name = "";
	private String content = "";
	private String datetime = "";
	private int status;

	public void setId(int id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
