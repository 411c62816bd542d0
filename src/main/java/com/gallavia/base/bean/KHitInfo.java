/*
 * Plain holder for four integer values, hit, ret, pn and rn, with a getter and setter each and no
 * other logic.
 */
package com.gallavia.base.bean;

public class KHitInfo  {

	private int hit;
	private int ret;
	private int pn;
	private int rn;

	public int getHit() {
		return hit;
	}

	public int getPn() {
		return pn;
	}

	public int getRet() {
		return ret;
	}

	public int getRn() {
		return rn;
	}

	public void setHit(int hit) {
		this.hit = hit;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setRn(int rn) {
		this.rn = rn;
	}

}
