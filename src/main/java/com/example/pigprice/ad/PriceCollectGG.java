/*
 * Holds one advert record for the market summary: id, image source, caption, link, order number
 * and type. It is filled either through the all-fields constructor or through the no-arg
 * constructor and setters, and has no behaviour beyond get and set.
 */
package com.example.pigprice.ad;

public class PriceCollectGG {
	/*行情汇总的广告*/
	//主键ID
	private String wid;
	//图片源地址
	private String tpurl;
	//图片说明
	private String tpsm;
	//图片连接地址
	private String tplj;
	//顺序号
	private Integer ordernum;
	//类型
	private String type;
	/**
	 * Leaves every field null until the setters are called; ordernum is an Integer, so it can stay
	 * null too.
	 */
	public PriceCollectGG(){
	}
	/**
	 * Stores each argument as given, with no checks.
	 */
	public PriceCollectGG(String wid,String tpurl,String tpsm,
			String tplj,Integer ordernum,String type){
		this.wid = wid;
		this.tpurl = tpurl;
		this.tpsm = tpsm;
		this.tplj = tplj;
		this.ordernum=ordernum;
		this.type = type;
	}
	public String getWid() {
		return wid;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public String getTpurl() {
		return tpurl;
	}
	public void setTpurl(String tpurl) {
		this.tpurl = tpurl;
	}
	public String getTpsm() {
		return tpsm;
	}
	public void setTpsm(String tpsm) {
		this.tpsm = tpsm;
	}
	public String getTplj() {
		return tplj;
	}
	public void setTplj(String tplj) {
		this.tplj = tplj;
	}
	public Integer getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(Integer ordernum) {
		this.ordernum = ordernum;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
