/*
 * Serializable holder for one album photo: an id, two image strings and a local save path.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * Description: 相册
 */
public class UserAlbum implements Serializable {
	private static final long serialVersionUID = 143201653121232L;
	public String pid;
	public String simage;
	public String image;
	public String imageSavePath;
}
