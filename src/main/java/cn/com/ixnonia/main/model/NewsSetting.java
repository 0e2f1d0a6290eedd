/*
 * Plain data holder for message notification settings. The on/off switches are ints rather than
 * booleans, and nothing here limits them to particular values. The quiet-hours bounds are strings
 * that are never parsed.
 */
package cn.com.ixnonia.main.model;

/**
 * 消息管理类
 */
public class NewsSetting {

	private int isopen; // 是否开启消息接受
	private int iscommentsbyreply; // 收件箱被回复提醒
	private int isreplybyreply;// 评论被回复提醒
	private int ispostbyreply; // 帖子被回复提醒
	private int isdisturb; // 是否开启免打扰
	/**
	 * Neither bound is checked against the other, so a start later than the end is stored as is.
	 */
	private String startTime; // 免打扰开始时间
	private String endTime; // 免打扰结束时间

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	public int getIscommentsbyreply() {
		return iscommentsbyreply;
	}

	public void setIscommentsbyreply(int iscommentsbyreply) {
		this.iscommentsbyreply = iscommentsbyreply;
	}

	public int getIsreplybyreply() {
		return isreplybyreply;
	}

	public void setIsreplybyreply(int isreplybyreply) {
		this.isreplybyreply = isreplybyreply;
	}

	public int getIspostbyreply() {
		return ispostbyreply;
	}

	public void setIspostbyreply(int ispostbyreply) {
		this.ispostbyreply = ispostbyreply;
	}

	public int getIsdisturb() {
		return isdisturb;
	}

	public void setIsdisturb(int isdisturb) {
		this.isdisturb = isdisturb;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
