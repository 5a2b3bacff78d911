package biz.ralnorex.dto;

/**
 * One entry of a component's data JSON. type 0 shows name and value apart, other types append the
 * value to the name. url and note stay null when the entry has none.
 */
public class ExtServiceComponentData {
	private String name;
	private String value;
	private int type;
	private String url;
	private String note;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
