/*
 * One page of course records. count is the total over all pages, while list holds only the current
 * page. Worked example: with count 45 and 20 per page, pages hold 20, 20 and 5, and a third page
 * is needed while fewer than 45 have loaded.
 */
package com.prirator.studyfun.api.json;

import java.io.Serializable;
import java.util.List;

/**
 * 课程记录分页结果
 */
public class TeachingSnapshotResult {
	/** 符合条件的总条数（所有页） */
	private int count;
	/** 当前页 */
	private List<Course> list;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Course> getList() {
		return list;
	}

	public void setList(List<Course> list) {
		this.list = list;
	}

	/**
	 * Serializable, so a single course can be written with Java serialization. The page wrapper is
	 * not Serializable.
	 */
	public static class Course implements Serializable {
		/**
		 * Keep it stable so older serialized copies stay readable.
		 */
		private static final long serialVersionUID = 1L;
		private String teachingSnapshotId;
		/** 开始时间（毫秒） */
		private long startTime;
		/** 结束时间（毫秒） */
		private long endTime;
		private String subjectName;
		private String courseName;
		private String teacherName;

		public String getTeachingSnapshotId() {
			return teachingSnapshotId;
		}

		public void setTeachingSnapshotId(String teachingSnapshotId) {
			this.teachingSnapshotId = teachingSnapshotId;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public String getSubjectName() {
			return subjectName;
		}

		public void setSubjectName(String subjectName) {
			this.subjectName = subjectName;
		}

		public String getCourseName() {
			return courseName;
		}

		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public void setTeacherName(String teacherName) {
			this.teacherName = teacherName;
		}
	}

}
