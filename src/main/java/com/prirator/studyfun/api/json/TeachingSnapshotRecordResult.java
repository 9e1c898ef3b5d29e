/*
 * One record of a class session, with all scalar values kept as strings. Numeric-looking fields
 * such as recordType, isJoin, resourceSize and the rates need parsing or string comparison by
 * callers. Images is a nested ImageResult of two file ids. The static nested Item describes one
 * entry in a record's details with the same string-based style.
 */
package com.prirator.studyfun.api.json;

/**
 * 课程记录（资源、课件、作业等）
 */
public class TeachingSnapshotRecordResult {
	private String teachingSnapshotRecordId;
	/** 0 网络资源，1 课件，2 课堂作业，3 抢答，4 投票，5 投影 */
	private String recordType;
	private String resourceName;
	private String contentType;
	private String resourceFileId;
	/**
	 * Kept as text, so any arithmetic needs parsing first.
	 */
	private String resourceSize;
	private String resourceUrl;
	/**
	 * avgRate and selfRate are strings as well. Parsing them can throw NumberFormatException on
	 * bad input.
	 */
	private String avgRate;
	private String selfRate;
	/**
	 * startTime and endTime are strings here, unlike Course in TeachingSnapshotResult, which keeps
	 * them as long milliseconds.
	 */
	private String startTime;
	private String endTime;
	/** 1 已参与，0 未参与 */
	private String isJoin;
	/**
	 * May be null when the record carries no images.
	 */
	private ImageResult images;

	public String getTeachingSnapshotRecordId() {
		return teachingSnapshotRecordId;
	}

	public void setTeachingSnapshotRecordId(String teachingSnapshotRecordId) {
		this.teachingSnapshotRecordId = teachingSnapshotRecordId;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getResourceFileId() {
		return resourceFileId;
	}

	public void setResourceFileId(String resourceFileId) {
		this.resourceFileId = resourceFileId;
	}

	public String getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(String resourceSize) {
		this.resourceSize = resourceSize;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getAvgRate() {
		return avgRate;
	}

	public void setAvgRate(String avgRate) {
		this.avgRate = avgRate;
	}

	public String getSelfRate() {
		return selfRate;
	}

	public void setSelfRate(String selfRate) {
		this.selfRate = selfRate;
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

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public ImageResult getImages() {
		return images;
	}

	public void setImages(ImageResult images) {
		this.images = images;
	}

	/**
	 * 记录详情中的一项（题目或文档的一页）
	 */
	public static class Item {
		private String itemScreenshotId;
		/** 1 正确，0 错误 */
		private String result;
		private String correctAnswer;
		private String userAnswer;
		/**
		 * Holds its own image ids, separate from the record's images.
		 */
		private ImageResult images;

		public String getItemScreenshotId() {
			return itemScreenshotId;
		}

		public void setItemScreenshotId(String itemScreenshotId) {
			this.itemScreenshotId = itemScreenshotId;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getCorrectAnswer() {
			return correctAnswer;
		}

		public void setCorrectAnswer(String correctAnswer) {
			this.correctAnswer = correctAnswer;
		}

		public String getUserAnswer() {
			return userAnswer;
		}

		public void setUserAnswer(String userAnswer) {
			this.userAnswer = userAnswer;
		}

		public ImageResult getImages() {
			return images;
		}

		public void setImages(ImageResult images) {
			this.images = images;
		}
	}

}
