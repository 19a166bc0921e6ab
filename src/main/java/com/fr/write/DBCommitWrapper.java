/*
 * Runs a DBManipulation's DML configuration against a database in one transaction and can keep the
 * feedback that comes back. Each static entry point builds a fresh wrapper, so the feedback field
 * belongs to a single call. The overloads without a Connection open one by name, register it on
 * the Calculator, run the inner commit, then commit and close it. The overloads that take a
 * Connection only run the statements and leave committing and closing to the caller. While the
 * statements run, a charset namespace may be pushed on the Calculator; it is always popped
 * afterwards.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.script.CharSetNameSpace;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 处理DB提交
 */
public class DBCommitWrapper {
    /**
     * Set only when feedback was asked for and the DML ran; it stays null if the manipulation or
     * its config is null.
     */
    private DBFeedback feedback;

    /**
     * 提交数据到数据库
     * @param ca
     * @param dbManipulation
     * @throws WriteException
     */
    public static void commit2db(Calculator ca, DBManipulation dbManipulation) throws WriteException {
        new DBCommitWrapper().commit(ca, false, dbManipulation);
    }
    /**
     * 提交数据到数据库
     * @param ca
     * @param dbManipulation
     * @throws WriteException
     */
    public static void commit2db(Calculator ca, DBManipulation dbManipulation, Connection conn) throws WriteException {
        new DBCommitWrapper().commit(ca, false, dbManipulation, conn);
    }

    /**
     * 提交数据并返回反馈信息
     * @param ca
     * @param dbManipulation
     * @return
     * @throws WriteException
     */
    public static DBFeedback commit2dbAndFeedback(Calculator ca, DBManipulation dbManipulation) throws WriteException {
        DBCommitWrapper commitWrapper = new DBCommitWrapper();
        commitWrapper.commit(ca, true, dbManipulation);
        return commitWrapper.feedback;
    }

    /**
     * 提交数据并返回反馈信息
     * @param ca
     * @param dbManipulation
     * @return
     * @throws WriteException
     */
    public static DBFeedback commit2dbAndFeedback(Calculator ca, DBManipulation dbManipulation, Connection conn) throws WriteException {
        DBCommitWrapper commiter = new DBCommitWrapper();
        commiter.commit(ca, true, dbManipulation, conn);
        return commiter.feedback;
    }


    //提交数据
    private void commit(Calculator ca, boolean needFeedback, DBManipulation dbManipulation) throws WriteException {
        // With nothing to run, no connection is opened and feedback stays null.
        if (dbManipulation == null || dbManipulation.getDmlConfig() == null){
            return;
        }
        String dbName = dbManipulation.getDBName(ca);
        NameDatabaseConnection db = new NameDatabaseConnection(dbName);
        Connection conn = null;
        try {
            conn = db.createConnection();
            // Registering the connection under the resolved name lets code run by the calculator
            // during the commit find it; finally removes it again.
            ca.putConnection(dbName, conn);
            commit(ca, needFeedback, dbManipulation, conn);
            // The inner commit turns auto-commit off, so this commit is what makes the changes
            // permanent once no exception has occurred.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            // Every failure is wrapped here with the connection name added, including a
            // WriteException already thrown by the inner commit.
            throw new WriteException(Inter.getLocText("Utils-Can_not_create_connection") +
                                     ":" + dbName +'\n'+e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(conn);
            ca.removeConnection(dbName);
        }
    }

    private void commit(Calculator ca, boolean needFeedback, DBManipulation dbManipulation, Connection conn) throws WriteException {
        if (dbManipulation == null || dbManipulation.getDmlConfig() == null){
            return;
        }
        try {
            // If auto-commit cannot be turned off, the failure is ignored and the statements still
            // run.
            conn.setAutoCommit(false);
        } catch (SQLException ignore) {
        }
        CharSetNameSpace charSetNameSpace = transformChartset(dbManipulation, ca);
        try {
            if (needFeedback) {
                feedback = dbManipulation.getDmlConfig().executeAndFeedback(conn, ca);
            } else {
                dbManipulation.getDmlConfig().execute(conn, ca);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // The work is rolled back before the exception is rethrown, so this call leaves no
            // partial changes behind.
            DBUtils.rollback(conn);
            throw new WriteException(e.getMessage(), e);
        }finally {
            if (charSetNameSpace != null){
                ca.removeNameSpace(charSetNameSpace);//恢复字符集
            }
        }
    }

    /**
     * 判断数据库连接字符集编码与当前编码是否一致
     * @param dbManipulation
     * @param ca
     * @return
     */
    private CharSetNameSpace transformChartset(DBManipulation dbManipulation, Calculator ca) {
        String dbName = dbManipulation.getDBName(ca);
        NameDatabaseConnection db = new NameDatabaseConnection(dbName);
        // A transform is needed only when both charset names are non-blank and differ; if either
        // is blank or the two are equal, null is returned and nothing is pushed.
        boolean needTransform = (StringUtils.isNotBlank(db.getNewCharsetName())
                && StringUtils.isNotBlank(db.getOriginalCharsetName())
                && !ComparatorUtils.equals(db.getNewCharsetName(),db.getOriginalCharsetName()));
        CharSetNameSpace charSpace = null;
        if (needTransform){
            charSpace = new CharSetNameSpace(db.getNewCharsetName(),db.getOriginalCharsetName());
            ca.pushNameSpace(charSpace);//记录字符集
        }
        return charSpace;
    }
}
