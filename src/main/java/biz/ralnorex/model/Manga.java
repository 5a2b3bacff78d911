/*
 * ActiveAndroid table of named entries, each with a pdf path and a unique dbId that replaces on
 * conflict.
 */
package biz.ralnorex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Manga")
public class Manga extends Model {
	@Column(name = "dbId", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int dbId;

	@Column(name = "name")
	private String name;

	@Column(name = "pdf")
	private String pdf;

	private boolean isDelete;

	public Manga() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
