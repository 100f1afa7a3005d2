/*
 * Mutable bean describing one parameter row: its XML value, option name and label, selector names
 * with the chosen position, display type, two title/content pairs, a label map, number-scale
 * settings, a button flag and a device type. Every field has a getter and a setter except
 * switchStatusXmlVal, which has only a getter.
 */
package com.miledor.struct;

import java.util.HashMap;

public class StructXmlParam {
	private int type;
	private String xmlVal;
	private String xmlOptionName;
	private String xmlLabel;
	private String[] selectorNames;
	/**
	 * Index into selectorNames, 0 by default. The setter accepts any value, so readers should
	 * check it against the array length.
	 */
	private int selPosition;
	private int displayType;
	private String title;
	private String content;
	private String title2;
	private String content2;
	private HashMap<String, String> mapLabel;
	/**
	 * Nothing in the class assigns this field, so getSwitchStatusXmlVal returns null.
	 */
	private String switchStatusXmlVal;
	private boolean btnEnable;
	private boolean isNumScale;
	private int numScale;
	private int devType;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getXmlVal() {
		return xmlVal;
	}

	public void setXmlVal(String xmlVal) {
		this.xmlVal = xmlVal;
	}

	public String getXmlOptionName() {
		return xmlOptionName;
	}

	public void setXmlOptionName(String xmlOptionName) {
		this.xmlOptionName = xmlOptionName;
	}

	public String getXmlLabel() {
		return xmlLabel;
	}

	public void setXmlLabel(String xmlLabel) {
		this.xmlLabel = xmlLabel;
	}

	public String[] getSelectorNames() {
		return selectorNames;
	}

	/**
	 * Stores the array itself, so later changes the caller makes to it show through
	 * getSelectorNames.
	 */
	public void setSelectorNames(String[] selectorNames) {
		this.selectorNames = selectorNames;
	}

	public int getSelPosition() {
		return selPosition;
	}

	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public HashMap<String, String> getMapLabel() {
		return mapLabel;
	}

	/**
	 * Keeps the caller's map itself, so entries added to it later also appear through getMapLabel.
	 */
	public void setMapLabel(HashMap<String, String> mapLabel) {
		this.mapLabel = mapLabel;
	}

	public String getSwitchStatusXmlVal() {
		return switchStatusXmlVal;
	}

	public boolean isBtnEnable() {
		return btnEnable;
	}

	public void setBtnEnable(boolean btnEnable) {
		this.btnEnable = btnEnable;
	}

	public boolean isNumScale() {
		return isNumScale;
	}

	/**
	 * The setter is named setIsNumScale while the getter is isNumScale, so the two are not a
	 * matching bean pair.
	 */
	public void setIsNumScale(boolean isNumScale) {
		this.isNumScale = isNumScale;
	}

	public int getNumScale() {
		return numScale;
	}

	public void setNumScale(int numScale) {
		this.numScale = numScale;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

}
