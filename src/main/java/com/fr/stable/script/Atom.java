/*
 * Node base that renders itself with toString, ignoring the calculator, and parses that same text
 * as one ColumnRow to build its range.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

public abstract class Atom extends AbstractNode 
{
	@Override
    public String exString(CalculatorProvider cal) 
    {
        return toString();
    }

	@Override
	public ColumnRowRange toColumnRowRange() {
		return ColumnRowRange.columnRow2Range(ColumnRow.valueOf(this.toString()));
	}
}
