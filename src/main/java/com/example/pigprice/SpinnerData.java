/*
 * Immutable code-and-label pair whose toString returns the label, so adapters display the name
 * while callers read the code through getValue.
 */
package com.example.pigprice;

/**
 * 下拉框的一项：value为编码，text为显示的名称
 */
public class SpinnerData {
	private String value;
	private String text;

	public SpinnerData(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	// ArrayAdapter显示的内容
	@Override
	public String toString() {
		return text;
	}
}
