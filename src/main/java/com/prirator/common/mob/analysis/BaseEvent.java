/*
 * Mutable record of one analytics event. The id is an int, while the time and the params are kept
 * as plain strings rather than parsed types.
 */
package com.prirator.common.mob.analysis;

/**
 * One analytics event, a row of the event table.
 */
public class BaseEvent {
	/**
	 * Zero until set, since int fields default to 0.
	 */
	private int id;
	private String eventName;
	private String eventTime;
	private int eventType;
	/**
	 * One string for all parameters. Any structure inside it is up to whoever writes and reads it.
	 */
	private String params;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
