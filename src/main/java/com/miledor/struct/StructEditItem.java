/*
 * Data holder for one editable list row: title, content and their sub-texts, a type and status,
 * colours, input type and flags. Only content, text colour, background colour, button enable and
 * selection can change after construction. titleSub, contentSub, status and textInputtype are
 * never assigned in the class, so they keep null or 0.
 */
package com.miledor.struct;

public class StructEditItem {
	private String title;
	private String titleSub;
	private String content;
	private String contentSub;
	private int type;
	private int status;
	/**
	 * Both colour fields start at -1 instead of 0, and their getters return -1 until a setter
	 * runs.
	 */
	private int textColorId = -1;
	private int textInputtype;
	private int backgroundColor = -1;
	private boolean btnEnable;
	/**
	 * Starts true, and since no setter exists, isEditMode always returns true.
	 */
	private boolean editMode = true;
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public String getTitleSub() {
		return titleSub;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentSub() {
		return contentSub;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public int getTextColorId() {
		return textColorId;
	}

	public void setTextColorId(int textColorId) {
		this.textColorId = textColorId;
	}

	public int getTextInputtype() {
		return textInputtype;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isBtnEnable() {
		return btnEnable;
	}

	public void setBtnEnable(boolean btnEnable) {
		this.btnEnable = btnEnable;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public StructEditItem(String title, String content, int type) {
		this.title = title;
		this.content = content;
		this.type = type;
	}

}
