/*
 * Marks a write-mode result cell as an extended cell that carries row indices; isExtend always
 * returns true here, unlike in its parent.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE_Extend;

public class BCE_Extend_WRITE extends BCE_WRITE implements BoxCE_Extend {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so these row indices are not written out when the cell is serialized.
	 */
	transient int[] rows;

	public BCE_Extend_WRITE(int[] rows, Object value, BE be_from) {
		super(value, be_from);
		this.rows = rows;
	}

	public int[] getRows() {
		return rows;
	}

	public void setRows(int[] rows) {
		this.rows = rows;
	}

	/**
	 * Return is BoxCE_Extend.
	 * 
	 * @return Return is BoxCE_Extend.
	 */
	public boolean isExtend() {

		return true;
	}

}
