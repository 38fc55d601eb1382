package com.free.base.event;

public class ReportEvent {
	private final String message;

	public ReportEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
