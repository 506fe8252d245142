package com.le.legamesdk.datamodel;

import java.io.Serializable;

/**
 * One message or notice: title, text, picture, and the link its button opens. It is passed
 * between activities as a Serializable extra. openType "outer" sends the link to an outside app.
 */
public class DetailDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String pic;
	private String urlLink;
	private String openType;
	private String buttonName;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public String getOpenType() {
		return openType;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
}
