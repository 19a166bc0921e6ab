/*
 * Pairs a name with a SubmitJob so the job can be kept and found by name. The pair is written as a
 * NameSubmitJob element with a name attribute and a SubmitJob child.
 */
package com.fr.write;

import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.general.NameObject;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.Nameable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class NameSubmitJob extends NameObject implements XMLable, Nameable {
	public static final String XML_TAG = "NameSubmitJob";
	private String name;
	private SubmitJob submitJob;

	public NameSubmitJob() {

	}

	public NameSubmitJob(String name, SubmitJob submitJob) {
		setName(name);
		setSubmitJob(submitJob);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObject(Object obj) {
		// The generic setter casts, so passing anything that is not a SubmitJob throws
		// ClassCastException.
		this.submitJob = (SubmitJob) obj;
	}

	/**
	 * 获取Object
	 * 
	 * @return object对象 对于NameObject，就是返回其所包含的对象
	 */
	public Object getObject() {
		return this.submitJob;
	}
	
	public SubmitJob getSubmitJob() {
		return submitJob;
	}

	public void setSubmitJob(SubmitJob submitJob) {
		this.submitJob = submitJob;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", getName());
		GeneralXMLTools.writeXMLable(writer, this.submitJob, "SubmitJob");
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		// The name comes from the attribute pass and the job from a SubmitJob child; other
		// children are ignored.
		if (reader.isAttr()) {
			setName(reader.getAttrAsString("name", null));
		} else if (reader.isChildNode() && "SubmitJob".equals(reader.getTagName())) {
			this.setSubmitJob(DataXmlUtils.readSubmitJob(reader));
		}
	}
	
	public Object clone() throws CloneNotSupportedException{
    	// The job is cloned so the copy can be changed alone; the name string is shared.
    	NameSubmitJob cloned = (NameSubmitJob)super.clone();
    	if ( this.submitJob != null){
    		cloned.submitJob = (SubmitJob)this.submitJob.clone();
    	}
    	return cloned;
		
	}
}
