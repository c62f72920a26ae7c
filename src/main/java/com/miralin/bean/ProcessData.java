/*
 * Serializable holder for one entry of a progress display: three label strings (title, state name,
 * button name), an order number, a record string, and five int fields for the current state,
 * button visibility, content visibility, selection and comment. Every member other than the fields
 * is a plain getter or setter that assigns or returns the field directly.
 */
package com.miralin.bean;

import java.io.Serializable;

/**
 * 类名：ProcessData<br/>
 * 说明：进度圈数据实体类<br/>
 */
public class ProcessData implements Serializable {
	private String title;// 左边文字
	private String stateName;// 状态名
	private String btnName;// 按钮名
	private String orderNumber;
	private String processRecord;
	/**
	 * currentState and the is* fields are plain ints, and no setter checks their range, so the
	 * meaning of values such as 0 or 1 is kept by the callers that set and read them.
	 */
	private int currentState;
	private int isShowBtn;
	private int isShowContent;
	private int isSelected;
	private int isComment;
	
	public int getIsComment() {
		return isComment;
	}
	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}
	public int getIsShowContent() {
		return isShowContent;
	}
	public void setIsShowContent(int isShowContent) {
		this.isShowContent = isShowContent;
	}
	public int getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public String getBtnName() {
		return btnName;
	}
	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}
	public int getIsShowBtn() {
		return isShowBtn;
	}
	public void setIsShowBtn(int isShowBtn) {
		this.isShowBtn = isShowBtn;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public int getCurrentState() {
		return currentState;
	}
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}
	public String getProcessRecord() {
		return processRecord;
	}
	public void setProcessRecord(String processRecord) {
		this.processRecord = processRecord;
	}
	
}
