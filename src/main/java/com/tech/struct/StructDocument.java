/*
 * Bundles a W3C DOM Document with a label and a label array, each stored by reference.
 */
package com.tech.struct;

public class StructDocument {
	private org.w3c.dom.Document document;
	private String label;
	private String[] arrayLabels;

	public org.w3c.dom.Document getDocument() {
		return document;
	}

	public void setDocument(org.w3c.dom.Document document) {
		this.document = document;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String[] getArrayLabels() {
		return arrayLabels;
	}

	/**
	 * Named setArrayLabes, unlike getArrayLabels, so callers must use this exact name.
	 */
	public void setArrayLabes(String[] arrayLabels) {
		this.arrayLabels = arrayLabels;
	}

}
