/*
 * Serializable record of one picture: its id, thumbnail path, full path and selection flag.
 */
package com.custom.picture;

import java.io.Serializable;

/**
 * 封装了一张图片的信息
 */
public class ImageItem implements Serializable {
	public String imageId; //图片的Id
	public String thumbnailPath; //缩略图路径
	public String imagePath; //图片完整路径
	public boolean isSelected = false;
}
