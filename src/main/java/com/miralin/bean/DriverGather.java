/*
 * Holds a driver's totals: the deal count as an int, and the deal amount and rating as doubles.
 * The accessors do no validation or rounding.
 */
package com.miralin.bean;

/**
 * 车主统计：成交次数、成交金额、评分
 */
public class DriverGather {

	private int bargainTime;
	private double bargainMoney;
	private double grade;

	public int getBargainTime() {
		return bargainTime;
	}

	public void setBargainTime(int bargainTime) {
		this.bargainTime = bargainTime;
	}

	public double getBargainMoney() {
		return bargainMoney;
	}

	public void setBargainMoney(double bargainMoney) {
		this.bargainMoney = bargainMoney;
	}

	public double getGrade() {
		return grade;
	}

	public void setGrade(double grade) {
		this.grade = grade;
	}
}
