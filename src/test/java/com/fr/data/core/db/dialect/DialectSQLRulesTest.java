/*
 * Checks how dialects build SQL text without any database: name quoting, column type names, paging
 * SQL, unsupported features, foreign-key clauses, escaping of procedure names, parsing of
 * procedure parameters and conversion of decimal values. DB2, DB2 V8 and MySQL rules are compared
 * with the base behaviour that `DerbyDialect` shows.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.dml.Table;
import org.junit.Test;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

import javax.transaction.NotSupportedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SQL-building rules of the dialects, without a database.
 */
public class DialectSQLRulesTest {

    @Test
    public void namesAreQuotedOnlyByDialectsWithQuotes() {
        DB2Dialect db2 = new DB2Dialect();
        // DB2 trims the name and wraps it in double quotes; a blank name gives null.
        assertEquals("\"id\"", db2.column2SQL(" id "));
        assertNull(db2.column2SQL("  "));
        // DB2 quotes the table but leaves the schema bare. MySQL uses backticks and omits a null
        // schema.
        assertEquals("S.\"T\"", db2.table2SQL(new Table("S", "T")));
        assertEquals("`T`", new MySQLDialect().table2SQL(new Table(null, "T")));
        // Derby neither trims nor quotes, so names pass through unchanged.
        assertEquals(" id ", new DerbyDialect().column2SQL(" id "));
        assertEquals("S.T", new DerbyDialect().table2SQL(new Table("S", "T")));
    }

    @Test
    public void columnTypesFollowEachDialect() {
        // BIT becomes varchar(1) for DB2 but integer for DB2 V8. The second argument supplies the
        // length, as in varchar(20).
        assertEquals("varchar(1)", new DB2Dialect().columnType2SQL(Types.BIT, null));
        assertEquals("integer", new DB2V8Dialect().columnType2SQL(Types.BIT, null));
        assertEquals("varchar(20)", new DB2V8Dialect().columnType2SQL(Types.VARCHAR, "20"));
        assertEquals("MEDIUMBLOB", new MySQLDialect().columnType2SQL(Types.BLOB, null));
        // types without a rule of their own take the java.sql.Types name
        assertEquals("TIMESTAMP", new MySQLDialect().columnType2SQL(Types.TIMESTAMP, null));
        assertEquals("LONGNVARCHAR", TypeUtils.getTypeName(Types.LONGNVARCHAR));
        // An unknown type code has no name and gives null.
        assertNull(TypeUtils.getTypeName(123456));
    }

    @Test
    public void db2PagesWithRowNumbers() {
        DB2Dialect db2 = new DB2Dialect();
        // Offset 10 and limit 20 give rows 11 to 20: the first row number is offset + 1 and the
        // last equals the third argument. The query's order-by is copied into `over()`.
        assertEquals("select * from ( select rownumber() over(order by a) as rownumber_, a from t order by a )"
                        + " as temp_ where rownumber_ between 11 and 20",
                db2.getLimitString("select a from t order by a", 10, 20));
        // with distinct the query is nested whole and numbered without order
        assertEquals("select * from ( select rownumber() over() as rownumber_, row_.* from ( select distinct a from t order by a )"
                        + " as row_ ) as temp_ where rownumber_ between 1 and 5",
                db2.getLimitString("select distinct a from t order by a", 0, 5));
    }

    @Test
    public void mySQLPagesWithLimit() {
        MySQLDialect mysql = new MySQLDialect();
        assertEquals("select a from t limit 5, 10", mysql.getLimitString("select a from t", 5, 10));
        // Without an upper bound the row count becomes `Integer.MAX_VALUE`, so MySQL reads from
        // offset 3 to the end.
        assertEquals("select a from t limit 3," + Integer.MAX_VALUE, mysql.createLimitSQL("select a from t", null, 3));
        // A query that already has its own limit is nested as subquery t before the outer limit is
        // applied.
        assertEquals("select * from (select a from t limit 9) t limit 3," + Integer.MAX_VALUE,
                mysql.createLimitSQL("select a from t limit 9", null, 3));
        assertEquals("select * from `T` limit 0, 7", mysql.getTopNRowSql(7, new Table(null, "T")));
        // The range 2 to 5 becomes "limit 2 , 3" (count = 5 - 2), and only the named columns are
        // selected from the nested query.
        assertEquals("select a,b from (select * from t) as newTab limit 2 , 3",
                mysql.getRowRangeSql("select * from t", 2, 5, new String[]{"a", "b"}));
    }

    @Test
    public void unsupportedFeaturesOfTheBaseDialectFail() throws Exception {
        // The base dialect raises a different exception for each of the three missing features;
        // DB2 supplies its identity query.
        DerbyDialect derby = new DerbyDialect();
        try {
            derby.getLimitString("select 1", 0, 1);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            derby.createLimitSQL("select 1", null, 1);
            fail();
        } catch (NotSupportedException expected) {
        }
        try {
            derby.getIdentitySelectString("T", "ID", Types.INTEGER);
            fail();
        } catch (Exception expected) {
        }
        assertEquals("values identity_val_local()", new DB2Dialect().getIdentitySelectString("T", "ID", Types.INTEGER));
        assertFalse(derby.isSupportFetchText());
        // The placeholder text returned when fetching procedure text is unsupported keeps its
        // leading space.
        assertEquals(" Not Support Yet", derby.getStoreProcedureText(null, "s.p"));
        assertTrue(new DB2Dialect().isSupportFetchText());
    }

    @Test
    public void foreignKeysOmitReferencedColumnsOnlyForThePrimaryKey() {
        String[] fk = {"a", "b"};
        String[] pk = {"x", "y"};
        // When the reference is not the primary key, the referenced columns are listed; Derby
        // drops them when the last argument is true.
        assertEquals(" add constraint fk foreign key (a, b) references T (x, y)",
                new DerbyDialect().buildForeignKeyString("fk", fk, "T", pk, false));
        assertEquals(" add constraint fk foreign key (a, b) references T",
                new DerbyDialect().buildForeignKeyString("fk", fk, "T", pk, true));
        // MySQL also adds an index on the foreign-key columns and keeps the referenced columns
        // even when the last argument is true.
        assertEquals(" add index fk (a, b), add constraint fk foreign key (a, b) references T (x, y)",
                new MySQLDialect().buildForeignKeyString("fk", fk, "T", pk, true));
    }

    @Test
    public void procedureNamesAreEscapedInsideLiterals() {
        // The single quote in the name is doubled inside the SQL literal.
        assertEquals("SELECT text FROM syscat.routines WHERE ROUTINENAME='o''p' AND ROUTINETYPE='P'",
                new DB2Dialect().getProcedureSql("o'p"));
        // The argument is split at the backtick into database `d\b` and name `o'p`; the quote is
        // doubled and the backslash is doubled too.
        assertEquals("select param_list, body from mysql.proc where mysql.proc.name='o''p' and mysql.proc.db='d\\\\b'"
                        + " and mysql.proc.type='PROCEDURE'",
                new MySQLDialect().getProcedureParametersSql("d\\b`o'p"));
    }

    @Test
    public void procedureParametersAreReadAsModeNameType() {
        // Each entry is read as optional mode, name, type. Runs of spaces are tolerated, and "x",
        // which has no type, yields no parameter, so only two remain.
        List params = new MySQLDialect().parameterToList(new String[]{"a  int", "OUT total decimal", "x"});
        assertEquals(2, params.size());
        StoreProcedureParameter in = (StoreProcedureParameter) params.get(0);
        StoreProcedureParameter out = (StoreProcedureParameter) params.get(1);
        assertEquals("a", in.getName());
        // The entry without a mode and the OUT entry carry different values in `getSchema`, as
        // asserted here and below.
        assertEquals(2147483646, in.getSchema());
        assertEquals(Types.INTEGER, in.getType());
        assertEquals("total", out.getName());
        assertEquals(2147483645, out.getSchema());
        assertEquals(Types.DECIMAL, out.getType());
    }

    @Test
    public void integerDecimalsLoseTheirFraction() {
        DerbyDialect derby = new DerbyDialect();
        // For an INTEGER column the fraction is cut off, not rounded: 12.9 becomes Long 12. A
        // DECIMAL column keeps 12.9.
        assertEquals(new Long(12), derby.parseValue(new BigDecimal("12.9"), Types.INTEGER));
        assertEquals(new BigDecimal("12.9"), derby.parseValue(new BigDecimal("12.9"), Types.DECIMAL));
    }
}
