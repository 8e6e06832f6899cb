/*
 * Holds one quote from a chapter. Every field is a string that starts empty; content and chapterId
 * can be read back, while id, quoteIndex and image have setters only.
 */
package com.bridatec.karate_tdk.object;

public class Quote {
	private String id = "";
	private String quoteIndex = "";
	private String content = "";
	private String chapterId = "";
	private String image = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setQuoteIndex(String quoteIndex) {
		this.quoteIndex = quoteIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
