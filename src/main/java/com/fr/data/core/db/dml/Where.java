package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The condition of a statement: each column added must equal its value. Values are bound as
 * parameters.
 */
public class Where {

    private List names = new ArrayList();
    private List types = new ArrayList();
    private List values = new ArrayList();

    /**
     * Adds a column of unknown type.
     */
    public void addColumn(String name, Object value) {
        // Type 0 makes applyValues bind with the plain setObject, so the driver chooses the SQL
        // type.
        addColumn(name, 0, 0, value);
    }

    /**
     * Adds a column.
     *
     * @param type the java.sql.Types code of the column, 0 when unknown
     * @param operator the comparison; 0, the only one used, is equality
     */
    public void addColumn(String name, int type, int operator, Object value) {
        names.add(name);
        types.add(new Integer(type));
        values.add(value);
    }

    /**
     * " WHERE a = ? AND b = ?", the names written in the dialect; an empty text without columns.
     */
    public String toSQL(Dialect dialect) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            sb.append(i == 0 ? " WHERE " : " AND ");
            // The type goes to the dialect as well, so the dialect may write the column
            // differently when it is compared.
            sb.append(dialect.column2SQL4WhereSQL((String) names.get(i), ((Integer) types.get(i)).intValue())).append(" = ?");
        }
        return sb.toString();
    }

    /**
     * Binds the values from parameter index start on, in the order of {@link #toSQL}.
     */
    public void applyValues(PreparedStatement ps, int start) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            int type = ((Integer) types.get(i)).intValue();
            if (type == 0) {
                // Index start + i meets the i-th ? of toSQL. With start 1 and two columns, the
                // values go to parameters 1 and 2.
                ps.setObject(start + i, values.get(i));
            } else {
                ps.setObject(start + i, values.get(i), type);
            }
        }
    }
}
