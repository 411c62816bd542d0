/*
 * Holds the layout data for a scene-style ad overlay and carries it across Android Parcel
 * boundaries. writeToParcel flattens three lists and seven ints, and the Parcel constructor reads
 * them back in exactly that order, so any field that is added, removed or reordered must be
 * changed in both methods together.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SceneStyleInfo implements Parcelable {

	//关键帧列表
	public ArrayList<Integer> KFTS;
	//场景化结构
	public ArrayList<String> CSCENE;
	//商品信息结构
	public ArrayList<String> CPRODUCT;
	//重定义宽
	public int WIDTH ;
	//重定义高
	public int HEIGHT ;
	//x坐标
	public int X;
	//y坐标
	public int Y;
	//不参与序列化
	public int EXCURSION = 0;
	
	/**播放器宽度*/
	public int initWidth;
	/**播放器高度*/
	public int initHeight;
	
	/**场景化版样式*/
	public int type;
	
	public SceneStyleInfo() {
		super();
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Lists are written first and ints after. EXCURSION is never written, so a copy built from
		// a Parcel keeps its initial value of 0.
		dest.writeList(KFTS);
		dest.writeList(CSCENE);
		dest.writeList(CPRODUCT);
		dest.writeInt(WIDTH);
		dest.writeInt(HEIGHT);
		dest.writeInt(X);
		dest.writeInt(Y);
		dest.writeInt(initWidth);
		dest.writeInt(initHeight);
		dest.writeInt(type);
	}
	
	public static final Creator<SceneStyleInfo> CREATOR = new SceneStyleInfoCreator();
	
	public SceneStyleInfo(Parcel in) {
		this.KFTS = in.readArrayList(Integer.class.getClassLoader());
		this.CSCENE = in.readArrayList(String.class.getClassLoader());
		this.CPRODUCT = in.readArrayList(String.class.getClassLoader());
		this.WIDTH = in.readInt();
		this.HEIGHT = in.readInt();
		this.X = in.readInt();
		this.Y = in.readInt();
		this.initWidth = in.readInt();
		this.initHeight = in.readInt();
		this.type = in.readInt();
	}

}
