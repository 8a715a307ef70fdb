package com.fw.gps.aikashenghuogoogle.audio;

/** One voice recording of a device, as the voice lists give it. */
public class AudioModel {
	/**
	 * Batch mode keys the check marks by this id, and DelManyVoice receives these ids joined by
	 * commas.
	 */
	private String id;
	/** The URL of the recording. */
	private String path;
	private boolean haveRead;
	private String date;
	/**
	 * May be null; AudioAdapter then shows an empty address.
	 */
	private String address;
	/** The length in seconds. */
	private String time;
	/** false when the device made the recording. */
	private boolean fromMe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Given to MediaPlayer.setDataSource as the recording's source.
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHaveRead(boolean haveRead) {
		this.haveRead = haveRead;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isFromMe() {
		return fromMe;
	}

	public void setFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}
}
