/*
 * Pairs a SendReviewLowEntity with an Android View in one mutable holder so both travel together;
 * each stays null until its setter is called.
 */
package com.renleren.doing.localentity;

import android.view.View;

import com.renleren.doing.sendentity.SendReviewLowEntity;

/**
 * @ClassName: ReviewHelperEntity
 * @Description: 评论辅助生成视图
 * 
 */
public class ReviewHelperEntity {
	private SendReviewLowEntity sendReviewLowEntity;
	private View view;

	public SendReviewLowEntity getSendReviewLowEntity() {
		return sendReviewLowEntity;
	}

	public void setSendReviewLowEntity(
			SendReviewLowEntity sendReviewLowEntity) {
		this.sendReviewLowEntity = sendReviewLowEntity;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

}
