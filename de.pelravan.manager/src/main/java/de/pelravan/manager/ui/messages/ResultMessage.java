package de.pelravan.manager.ui.messages;

/**
 * One result of a check: level 0 is fine, 1 to 3 are warnings, 4 is an error.
 */
public class ResultMessage {

	private int level;
	private String title;
	private String message;

	public ResultMessage(int level, String title) {
		this(level, title, "");
	}

	public ResultMessage(int level, String title, String message) {
		this.level = level;
		this.title = title;
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
