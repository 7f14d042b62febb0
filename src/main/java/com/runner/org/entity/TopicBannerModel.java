package com.runner.org.entity;

/**
 * A plain holder pairing a topic id with its banner picture, both as text.
 */
public class TopicBannerModel {

	String topicId;
	String bannerPic;
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getBannerPic() {
		return bannerPic;
	}
	public void setBannerPic(String bannerPic) {
		this.bannerPic = bannerPic;
	}

}
