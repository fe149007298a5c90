package com.norrono.girl.bean;

/**
 * One search keyword of the record table. Two records are equal when their text is equal, the id
 * is not compared, so a history list can be asked whether it contains a keyword.
 */
public class RecordInfo {
	private int id;
	private String record;

	public RecordInfo(String record) {
		this.record = record;
	}

	public RecordInfo(int id, String record) {
		this.id = id;
		this.record = record;
	}

	public String getRecord() {
		return record;
	}

	@Override
	public int hashCode() {
		return record == null ? 0 : record.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RecordInfo other = (RecordInfo) obj;
		return record == null ? other.record == null : record.equals(other.record);
	}
}
