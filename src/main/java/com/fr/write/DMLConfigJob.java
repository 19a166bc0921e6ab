/*
 * A submit job that runs one DBManipulation and keeps its feedback. If the Calculator already
 * holds a connection under the resolved name, it is reused and committing is left to whoever
 * opened it; otherwise DBCommitWrapper opens, commits and closes its own.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;

public class DMLConfigJob implements SubmitJob {
	private DBManipulation dbMani;
	private DBFeedback DBfeedback;

	public DBManipulation getDBManipulation() {
		return dbMani;
	}
	
	public void setDBManipulation(DBManipulation dbMani) {
		this.dbMani = dbMani;
	}
	
	public DBFeedback getFeedback() {
		return this.DBfeedback;
	}
	
	public void doJob(Calculator ca) throws Exception {
		Connection conn = ca.getConnection(getDBManipulation().getDBName(ca));
		if (conn != null){
			DBfeedback = DBCommitWrapper.commit2dbAndFeedback(ca, getDBManipulation(),conn);
			return;
		}
		DBfeedback = DBCommitWrapper.commit2dbAndFeedback(ca, getDBManipulation());
	}

	public void doFinish(Calculator calculator) throws Exception {
	}
	
	public void readXML(XMLableReader reader) {
		DBManipulation db =  new DBManipulation();
		// The job's XML is the DBManipulation's own content; writeXML writes nothing when none is
		// set.
		reader.readXMLObject(db);
		setDBManipulation(db);		
	}
	public void writeXML(XMLPrintWriter writer) {
		if (getDBManipulation() == null){
			return;
		}
		getDBManipulation().writeXML(writer);		
	}
	
	public Object clone() throws CloneNotSupportedException{
    	// The clone is shallow: the copy shares the same DBManipulation and feedback objects.
    	return super.clone();    
    }
}
