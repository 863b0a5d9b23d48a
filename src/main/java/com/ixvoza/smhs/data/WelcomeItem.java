package com.ixvoza.smhs.data;

/**
 * The welcome layer of a module (title, text, terms link and opt-out text), parsed from the
 * module's welcome data.
 */
public class WelcomeItem {

	/**
	 * Every field stays null until set; the setters accept null and empty strings alike, with no
	 * checks.
	 */
	private String title;
	private String text;
	private String tandcLink;
	private String optoutText;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTandcLink() {
		return tandcLink;
	}

	public void setTandcLink(String tandcLink) {
		this.tandcLink = tandcLink;
	}

	public String getOptoutText() {
		return optoutText;
	}

	public void setOptoutText(String optoutText) {
		this.optoutText = optoutText;
	}
}
