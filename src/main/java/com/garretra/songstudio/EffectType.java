/*
 * Lists voice effects, each pairing a numeric id with a display name. Ids run from 0 to 16 in
 * declaration order, so getId() equals ordinal() for every constant.
 */
package com.garretra.songstudio;

public enum EffectType {
	KongLin(0, "空灵"),
    HeSheng(1, "和唱"),
	DianYin(2, "电音"),
	Bady(3,"娃娃音"), 
	Warcraft(4,"魔兽"), 
	LuYinPeng(5, "录音棚"), 
	WenNuan(6, "温暖"), 
	KTV(7, "KTV"), 
	QingCui(8, "清脆"), 
	MingLiang(9, "明亮"), 
	LaoChangPian(10, "老唱片"), 
	MoHuan(11, "魔幻"), 
	YuanChang(12, "原声"), 
	YinYueTing(13, "音乐厅"), 
	XiaoLiTang(14, "小礼堂"), 
	DaFangJian(15, "大房间"), 
	XiaoFangJian(16, "小房间");
	
	private int id;
    private String name;
	private EffectType(int id, String name)
    {
        this.id = id;
        this.name = name;
    }
    
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
