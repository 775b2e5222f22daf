/*
 * Holds one folder's images: its name, image count and image list.
 */
package com.custom.picture;

import java.util.List;

/**
 * 封装一个文件夹中的所有图片信息： 文件夹名，文件夹内图片数量，图片集
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
