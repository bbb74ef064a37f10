/*
 * Immutable record of one TV channel: its numeric id, display name and icon value held as an int.
 * All three are fixed in the constructor.
 */
package com.solromex.tjnm.datastructs;

/**
 * 电视频道
 */
public class ProgramBean {
	private int tvId;
	private String tvName;
	private int tvIcon;

	public ProgramBean(int tvId, String tvName, int tvIcon) {
		this.tvId = tvId;
		this.tvName = tvName;
		this.tvIcon = tvIcon;
	}

	public int getTvId() {
		return tvId;
	}

	public String getTvName() {
		return tvName;
	}

	public int getTvIcon() {
		return tvIcon;
	}
}
