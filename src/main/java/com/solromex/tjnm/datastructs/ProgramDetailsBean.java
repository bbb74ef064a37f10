/*
 * Immutable pair of a programme name and its start time in milliseconds. The unit matches
 * System.currentTimeMillis, which DateUtil.isNowBetween compares against.
 */
package com.solromex.tjnm.datastructs;

/**
 * 频道节目单中的一个节目
 */
public class ProgramDetailsBean {
	private String name;
	/** 开始时间(毫秒) */
	private long startTime;

	public ProgramDetailsBean(String name, long startTime) {
		this.name = name;
		this.startTime = startTime;
	}

	public String getName() {
		return name;
	}

	public long getStartTime() {
		return startTime;
	}
}
