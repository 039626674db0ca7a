package com.obdario.product.javabean;

import java.io.Serializable;
import java.util.UUID;

/**
 * One product entry, an image or a video as isImage says. uuId is random for each new instance and
 * is kept through serialization.
 */
public class OneProductItem implements Serializable
{
	//标示
	public String uuId = UUID.randomUUID().toString();
	// 是否为图片方式
	public boolean isImage = true;
	//网络中返回的attachId
	public String attachId = "";
	//图片的备注
	public String desc = "";
	// 图片本地路径
	public String localImagePath;
	// 图片本地缩略图路径
	public String localImageThumbnailPath;
	// 图片是否被选择
	public boolean isLocalImageSelected = false;

	// 视频id
	public String videoId = "";
	// 视频路径
	public String videoUrl = "";
	// 视频来源 youku为优酷
	public String videoFrom = "youku";
	// 图片远程路径
	public String imgUrl;

}
