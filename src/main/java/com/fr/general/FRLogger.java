/*
 * Wraps the JDK logger named "FineReport" and keeps an in-memory copy of the published records.
 * Records enter through handler publish methods, which stamp each LogRecord with the current time,
 * append it to recorders, and copy it into the list of the user id that setThreadLocal stored for
 * the current thread, if registLoggger registered that id. The error, schedule and SAP sync
 * methods first log the message, then pass a summary to the current RecordManager. That manager is
 * NoRecordManager until initRecord replaces it, and closeRecord restores it. createParamString
 * formats request parameters for messages.
 */
package com.fr.general;

import com.fr.stable.BaseSessionFilterParameterManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * This class wraps the <code>Logger</code> of JDK.
 * @see java.util.logging.Logger
 * @see FRLevel
 */
public class FRLogger {
	/**
	 * Parameter names that createParamString leaves out, read once when the class loads.
	 */
	private static final List<String> EXPECT_PARAM = Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters());
	private static FRLogger logger = null;
	/**
	 * Synchronized because handlers append from whichever thread logs; getRecorders returns this
	 * live list rather than a copy.
	 */
	private List<LogRecordTime> recorders = Collections.synchronizedList(new ArrayList<LogRecordTime>());
	/**
	 * Maps a user id to the list of LogRecordTime entries captured while a thread carried that id.
	 */
	private HashMap usersLogRecords = new HashMap();
	/**
	 * Static, so every FRLogger instance reads the same per-thread user id.
	 */
	private static ThreadLocal<String> threadLocal = new ThreadLocal<String>();
	
	/**
	 * This static method is used to get the only instance of this class
	 * @return the only instance of the class FRLogger
	 */
	public static FRLogger getLogger(){
		if (logger == null) {
			logger = new FRLogger();
		}
		return logger;
	}

	/**
	 * The internal <code>Logger</code> object
	 */
	protected Logger LOGGER;

	private RecordManager recordManager = new NoRecordManager();

	private boolean isForDesigner = false;
	
	/** 缺省构造函数 */
	public FRLogger(){
		// 生成 Logger 实例
		LOGGER = Logger.getLogger("FineReport"); //$NON-NLS-1$

		// 设置默认级别
		LOGGER.setLevel(FRLogLevel.ERROR);
		// Keeps messages away from the root logger's handlers, so output passes only through the
		// handlers added here.
		LOGGER.setUseParentHandlers(false);

		// 创建缺省的 ConsoleHandler
		LOGGER.addHandler(new ConsoleHandler(){
			// The record is stored before super.publish applies the console handler's own level,
			// so records the console does not print still reach recorders and the per-user lists.
			public void publish(LogRecord record) {
				record.setSourceClassName("");
				Date currentTime = new Date();
				//时间以及logRecord记录都存放到recorders中。便于后续报表显示
				LogRecordTime logRecordTime = new LogRecordTime(currentTime,record);
				recorders.add(logRecordTime);
				addRecordToUsers(threadLocal.get(), logRecordTime);
				super.publish(record);
			}
		});
	}
	/**
	 * 实现java.util.logging.StreamHandler
	 */
	protected class FRLoggerInfoConsoleHandler extends FRLoggerConsoleHandler{
		public FRLoggerInfoConsoleHandler(){
			super(System.out);
		}
		
		public void publish(LogRecord record) {
			// Records whose level value is at most that of FRLevel.INFO go to standard output;
			// higher ones are left to the error handler.
			if(record.getLevel().intValue() <=  FRLevel.INFO.getLevel().intValue()){
				super.publish(record);
			}
		}
	}
	
	protected class FRLoggerErrorConsoleHandler extends FRLoggerConsoleHandler{
		public FRLoggerErrorConsoleHandler(){
			super(System.err);
			// The level filter applies only inside StreamHandler.publish, so the inherited publish
			// below still stores records under WARNING before they are dropped from standard
			// error.
			setLevel(FRLevel.WARNING.getLevel());
		}
	}
	
	protected class FRLoggerConsoleHandler extends StreamHandler{
		public FRLoggerConsoleHandler(OutputStream out){
			super(out, new SimpleFormatter());
		}
	
		public void publish(LogRecord record) {
			record.setSourceClassName("");
			Date currentTime = new Date();
			LogRecordTime logRecordTime = new LogRecordTime(currentTime,record);
			recorders.add(logRecordTime);
			addRecordToUsers(threadLocal.get(), logRecordTime);
			super.publish(record);
			// Flushing after each record makes the output appear at once instead of waiting for
			// the stream buffer.
			super.flush();
		}
	}
	
	/** 是否处于一个正在记录的状态 */
	public boolean isRecordOK(){
		return getRecordManager().isOK();
	}

	/** 返回Logger的缓存 */
	public List getRecorders() {
		return recorders;
	}
	
	/**
	 * Scans every registered id and adds the record only to a matching one; an id that is unset or
	 * unregistered leaves all per-user lists unchanged.
	 */
	public void addRecordToUsers(String userid,LogRecordTime logRecordTime) {
		Set key = usersLogRecords.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			String   user = (String)it.next();
			if(ComparatorUtils.equals(user,userid)){
				((List)usersLogRecords.get(user)).add(logRecordTime);
			}
		}
	}
	
	/**
	 * Does nothing if the id exists, so records already gathered for it are kept.
	 */
	public void registLoggger(String userID) {
		if(!usersLogRecords.containsKey(userID)){
			usersLogRecords.put(userID,new ArrayList());
		}
	}
	
	/**
	 * Empties the user's list but keeps the id registered, so later records are still captured.
	 */
	public void clearPrintedLogRecords(String userID){
		if(!usersLogRecords.containsKey(userID)){return;}
		((List)usersLogRecords.get(userID)).clear();
	}
	
	public void unRegistLogger(String userID){
		if(usersLogRecords.containsKey(userID)){
			usersLogRecords.remove(userID);
		}
	}
	
	/**
	 * Unlike addRecordToUsers, this registers an unknown id as a side effect and returns the live
	 * list.
	 */
	public List getUserLogRecords(String userID) {
		if(!usersLogRecords.containsKey(userID)){
			usersLogRecords.put(userID,new ArrayList());
		}
		return (List)usersLogRecords.get(userID);
	}

	/** 初始化记录器 */
	public void initRecord(RecordManager recordManager){
		this.recordManager = recordManager;
	}

	/** 关闭记录器 */
	public void closeRecord(){
		recordManager = new NoRecordManager();
	}

    /**
     * Add a log Handler to receive logging message.
     * 
     * @param hander a log Handler
     */
    public void addLogHandler(Handler hander) {
        this.LOGGER.addHandler(hander);
    }

	/**
	 * Set the log level specifying which message levels will be logged by this logger. Message levels lower than this value
	 * will be discarded.
	 * @param newLevel the new logging level
	 * @see FRLevel
	 */
	public void setLogLevel(Level newLevel){
		setLogLevel(newLevel,false);
	}

	/**
     * 给Desinger用的方法
     * @param newLevel 新的log等级
     * @param isForDesigner 给Designer用
     */
    public void setLogLevel(Level newLevel, boolean isForDesigner) {
        if(!this.isForDesigner || isForDesigner) {
            LOGGER.setLevel(newLevel);

        }
        this.isForDesigner = isForDesigner;

    }

    
	/**
	 * Get the log level used. Message levels lower than this value will be discarded.
	 * @return the logging level
	 */
	public Level getLogLevel() {
		return LOGGER.getLevel();
	}

	/**
	 * Check if a message of the given level would actually be logged by this logger. This check is based on thelogger's
	 * level
	 * @param level the required log level
	 * @return boolean
	 */
	public boolean isLoggable(final Level level) {
		return LOGGER.isLoggable(level);
	}
	
	public void setThreadLocal(String log) {
		// The stored id applies only to the calling thread and decides which user list
		// addRecordToUsers fills.
		synchronized (this) {
			threadLocal.set(log);
		}
	}
	
	public String getThreadLocal() {
		return threadLocal.get();
	}

	/**
	 * If the LOGGER is nolonger needed, close the LOGGER. Removes all Handlers on this logger and its parents.
	 */
	public void close() {
		removeHandlers(LOGGER);
		// close must be the last call, because every logging method afterwards dereferences
		// LOGGER.
		LOGGER = null;
	}
    
	/**
	 * remove all Handlers on the logger
	 * @param logger Logger 
	 */
	private void removeHandlers(Logger logger) {
		// Works on the array of handlers taken before the loop; a handler that fails to close is
		// still removed, and the loop goes on to the next.
		Handler[] targets = logger.getHandlers();
		for (int i = 0; i < targets.length; i++) {
			Handler h = targets[i];
			logger.removeHandler(h);
			try {
				h.close();
			} catch (Exception ex) {
				// ignore.
			}
		}
	}

	/** 记录调试信息 */
	public void debug(final String msg) {
		 LOGGER.log(FRLogLevel.DEBUG, msg);	
	}

	/** 记录一般信息 */
	public void info(final String msg) {
		info(msg, FRLogLevel.INFO);
	}
	
	/** 记录一般信息 服务器级别*/	
	public void infoWithServerLevel(final String msg) {
		info(msg, FRLogLevel.SEVERE);
	}
	
	private void info(final String msg, Level level) {
		LOGGER.log(level, msg);
	}
	
	/** 按指定级别记录信息 */
	public void log(final Level level, final String msg)
	{
		LOGGER.log(level, msg);
	}	
	/** 记录异常 */
	public void log(final Level level, final String msg, final Throwable e) {
		LOGGER.log(level, msg, e);
	}

	/** 记录错误 */
	public void error(final String msg) {
		// Even without a throwable, the message goes through logAndRecordErrorInfo and so reaches
		// the RecordManager.
		error(msg, null);
	}

	/** 记录异常 */
	public void error(final String msg, final Throwable e) {
		error(msg, e, FRLogLevel.ERROR);
	}
	
	/** 记录异常 服务器级别*/	
	public void errorWithServerLevel(final String msg) {
		error(msg, null, FRLogLevel.SEVERE);
	}

	public void errorWithServerLevel(final String msg, final Throwable e) {
		error(msg, e, FRLogLevel.SEVERE);
	}

	private void error(final String msg, final Throwable e, Level level) {
		logAndRecordErrorInfo(msg, e, level);
	}
	/** 记录调度信息 */
	public void scheduleInfo(final String taskName, final String msg){
		scheduleInfo(taskName,msg,null);
	}
	
	public void scheduleError(final String taskName, final String msg, final Throwable e){
		scheduleError(taskName,msg,e,null);
	}
	
	/** 记录调度信息，附带详细信息 */
	public void scheduleInfo(final String taskName, final String msg, final String sinfo) {
		logAndRecordScheduleInfo(taskName , msg , null, FRLogLevel.INFO, sinfo);
	}

	public void scheduleError(final String taskName, final String msg, final Throwable e,final String sinfo) {
		logAndRecordScheduleInfo(taskName , msg , e, FRLogLevel.ERROR, sinfo);
	}

	private void logAndRecordScheduleInfo(final String taskName, final String msg, final Throwable e, Level level ,final String sinfo) {
		// Error type 8 is recorded when a throwable is given (logged with its stack trace), and 7
		// when none is. In both cases the entry is then passed to recordScheduleInfo.
		short errorType;
		if(e!=null){
			errorType = 8;
			this.loglevel(msg, e, level);
		}else {
			errorType = 7;
			LOGGER.log(level, msg);
		}
		this.recordScheduleInfo(taskName, errorType, msg, e, sinfo);
	}
	
	/** 记录单点登录同步信息 */
	public void sapSynInfo(final String taskName, final String msg){
		sapSynInfo(taskName,msg,null);
	}
	
	/** 记录单点登录同步信息，附带详细信息 */
	public void sapSynInfo(final String taskName, final String msg, final String sinfo) {
		logAndRecordSAPSynInfo(taskName , msg , null, FRLogLevel.INFO, sinfo);
	}
	
	public void sapSynError(final String taskName, final String msg, final Throwable e){
		sapSynError(taskName,msg,e,null);
	}
	
	/** 记录单点登录同步错误，附带详细信息 */
	public void sapSynError(final String taskName, final String msg, final Throwable e,final String sinfo) {
		logAndRecordSAPSynInfo(taskName , msg , e, FRLogLevel.ERROR, sinfo);
	}

	private void logAndRecordSAPSynInfo(final String taskName, final String msg, final Throwable e, Level level ,final String sinfo) {
		// Same flow as the schedule variant, but with types 10 and 9.
		short errorType;
		if(e!=null){
			errorType = 10;
			this.loglevel(msg, e, level);
		}else {
			errorType = 9;
			LOGGER.log(level, msg);
		}
		this.recordScheduleInfo(taskName, errorType, msg, e, sinfo);
	}
	
	private void recordScheduleInfo(final String taskName, final short errortype, final String msg,
			final Throwable e, final String sinfo){
		// The stack trace is rendered to a string for storage. Any failure while recording is
		// logged at ERROR and not rethrown, so callers never see it.
		try {
			String trace = null;
			if (e != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				pw.close();
				trace = sw.toString();
			}
			this.recordScheduleInfo(taskName, errortype, null, msg, trace, sinfo, FRLogManager.getDeclareSQLContent());
		} catch (Exception e1) {
			String errmsg = "Log Error when recordErrorInfo : " + e1.getMessage();
			this.loglevel(errmsg, e1, FRLogLevel.ERROR);
		}	
	}
	
	private void logAndRecordErrorInfo(String msg, Throwable e, Level level) {
		short errorType;
		LogDeclare declare = null;
		LogDuaration session = null;
		String declareInfo = null;
		String sqlInfo = "";
		boolean traced = false;
		Throwable traceE = e;
	    // The loop follows the whole cause chain without stopping, so the innermost
	    // LogPackedException wins. For wrapper → P1 → P2, P2's declare and session are used; if
	    // none is found, the current ones come from FRLogManager.
	    while(traceE!=null){
			if (traceE instanceof LogPackedException) {
				traced = true;
	        	LogPackedException le = (LogPackedException)traceE;
	        	declare = le.getLogDeclare();
	    		session = le.getLogDuaration();
			}
			traceE = traceE.getCause();
		}
		if (!traced) {
    		declare = FRLogManager.getCurrentDeclare();
    		session = FRLogManager.getSession();
		}
		String tplName ;
		if (session!=null) {
			tplName = session.getDuarationPrefix();
		} else {
			tplName = Inter.getLocText("Error_With_Non_Template");
		}
    	// With a declare, the message becomes its content, then " :", a newline and the original
    	// text, and the type and SQL come from it. Without one, type 6 is used and sqlInfo stays
    	// "".
    	if (declare != null) {
    		// 最后一次出错记录的描述 + 用户提交的错误描述
    		StringBuffer sb = new StringBuffer(declare.getDeclareContent());
    		sb.append(" :").append("\n").append(msg);
    		msg = sb.toString();
    		errorType = declare.getDeclareType();
			declareInfo = declare.getDeclareInfo();
			sqlInfo = declare.getSqlInfo();
        } else { // 否则程序抛出异常，默认为未知类型错误
            errorType = 6;
        }
        // The combined message is logged before it is recorded, so a failing record step cannot
        // suppress console output.
        this.loglevel(msg, e, level);
        
        // 记录当前异常
		try {
			String trace = null;
			if (e != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				pw.close();
				trace = sw.toString();
			}
			this.recordErrorInfo(tplName, errorType, declareInfo, msg,
					trace, sqlInfo);
		} catch (Exception e1) {
			String errmsg = "Log Error when recordErrorInfo : " + e1.getMessage();
			this.loglevel(errmsg, e1, FRLogLevel.ERROR);
		}
	}

	private void loglevel(String msg, Throwable e, Level level) {
		if (e != null) {
			LOGGER.log(level, msg, e);	
		} else {
			LOGGER.log(level, msg);
		}
	}

	private void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace, String sqlInfo) {
		// Error recording is switched off by LogConfig; schedule recording below has no such
		// check.
		if(!LogConfig.getLogConfig().isRecordErr()){
			return;
		}
		try{
			this.getRecordManager().recordErrorInfo(templateName, errorType, sinfo, msg, trace, sqlInfo);
		}catch(Throwable e){
			this.LOGGER.log(Level.WARNING, e.getMessage(), e);
			this.LOGGER.log(Level.WARNING, "RecordManager error. Record is close.");
		}
	}
	
	private void recordScheduleInfo(String templateName, short errortype, String ftler , String declareInfo,
			String evlog, String sinfo, String sqlInfo){
		try{
			this.getRecordManager().recordScheduleInfo(templateName, errortype, ftler , declareInfo , evlog, sinfo, sqlInfo);
		}catch(Throwable e){
			this.LOGGER.log(Level.WARNING, e.getMessage(), e);
			this.LOGGER.log(Level.WARNING, "RecordManager error. Record is close.");
		}
	}
	
	/**
	 * 根据传入的参数形成参数串，按照参数名的字典顺序排序，并输出值的类名
	 * 
	 * @param parameterMap 参数
	 * @return 参数串
	 */
	public static String createParamString(Map parameterMap) {
		// Example: {b=1, A="x"} gives "A : x[java.lang.String], b : 1[java.lang.Integer]". Keys
		// are sorted without case, excluded names are dropped, a null value prints "null" with no
		// class, and a null map gives "".
		StringBuffer sb = new StringBuffer();
		if (parameterMap != null) {
            Set set = parameterMap.entrySet();
            Iterator it = set.iterator();
            List list = new ArrayList(parameterMap.size());
            while (it.hasNext()) {
        		Map.Entry entry = (Map.Entry) it.next();
        		if (!EXPECT_PARAM.contains(entry.getKey())){
        			list.add(entry);
        		}
            }
            
            Collections.sort(list, entryNameComparator);
            it = list.iterator();
            boolean s = false;
            while (it.hasNext()) {
            	// Puts ", " before every entry except the first.
            	if (s){
            		sb.append(", ");
            	} else {
            		s = true;
            	}
        		Map.Entry entry = (Map.Entry) it.next();
        		Object value = entry.getValue();
        		sb.append(entry.getKey()).append(" : ").append(value);
        		if (value != null) {
        			sb.append("[").append(value.getClass().getName()).append("]");
        		}
            }
		}
		
		return sb.toString();
	}

	/**
	 * Gets record manager
	 * 
	 * @return record manager
	 */
	public RecordManager getRecordManager() {
		return recordManager;
	}

	private static Comparator entryNameComparator = new EntryNameComparator();
	
	private static class EntryNameComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Orders by the lower-cased toString of each key, so "A" and "a" compare as equal.
			return ((Map.Entry) o1).getKey().toString().toLowerCase().compareTo(((Map.Entry) o2).getKey().toString().toLowerCase());
		}
	}

}
