/*
 * Pairs the two sizes of one image as two independent String fields; nothing ties them together,
 * so either may be null or be set without the other.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 图片实体，同一张图的大图和小图地址
 */
public class PhotoEntity {
	private String big_picture;//大图地址
	private String small_picture;//小图地址

	public String getBig_picture() {
		return big_picture;
	}

	public void setBig_picture(String big_picture) {
		this.big_picture = big_picture;
	}

	public String getSmall_picture() {
		return small_picture;
	}

	public void setSmall_picture(String small_picture) {
		this.small_picture = small_picture;
	}
}
