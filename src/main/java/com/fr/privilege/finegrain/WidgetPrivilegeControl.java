/*
 * Keeps per-widget role lists that restrict who may see or use a widget, next to the
 * invisible-role set inherited from AbstractPrivilegeControl. The add and remove methods fill the
 * sets. The check methods test a user's roles against them, and isInvisible and isDisable combine
 * those checks with the widget's default state. readSonXMl and writeSonXMl store each role as its
 * own child element. readSonXMl also accepts an older comma-separated attribute.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;

public class WidgetPrivilegeControl extends AbstractPrivilegeControl {
	
	
	
	private static final String UNUSABLE_TAG   = "PrivilegeUnusableRole";
	private static final String UNUSABLE_ATTR  = "privilegeUnusableRole";
	private static final String VISIBLE_TAG    = "privilegeVisible";
	private static final String VISIBLE_ATTR   = "visibleRole";
	private static final String USABLE_TAG     = "PrivilegeUsable";
	private static final String USABLE_ATTR    = "usableRole";
	/**
	 * Holds every unusable role in one comma-separated string; only compatiable705 reads it, and
	 * nothing here writes it.
	 */
	private static final String UNUSABLE_ATTR_705 = "privilegeUnusableSet";
	
    // 此集合用来保存那些不能使用组件的角色的名字
	protected HashSet<String> privilegeUnusableSet = new HashSet<String>();
	// 此集合用来保存那些能用使用组件的角色的名字
	private HashSet<String> usableSet = new HashSet<String>();
	// 此集合用来保存那些能看见组件的角色的名字
	private HashSet<String> visibleSet = new HashSet<String>();

	private void setPrivilegeUnusableSet(HashSet<String> privilegeUnusableSet) {
		this.privilegeUnusableSet = privilegeUnusableSet;
	}

	public void setUsableSet(HashSet<String> usableSet) {
		this.usableSet = usableSet;
	}

	public void setVisibleSet(HashSet<String> visibleSet) {
		this.visibleSet = visibleSet;
	}

	public boolean checkUnusable(String selectedRole) {
        return privilegeUnusableSet.contains(selectedRole);
    }

	/**
	 * Returns true as soon as any one of the given roles is in the set, and an empty array gives
	 * false; the other array overloads follow the same rule.
	 */
	public boolean checkUnusable(String[] selectedRoles) {
        for (int i = 0; i < selectedRoles.length; i++) {
            if (privilegeUnusableSet.contains(selectedRoles[i])) {
                return true;
            }
        }
        return false;
    }
    
	public boolean checkUsable(String selectedRole) {
        return usableSet.contains(selectedRole);
    }

	public boolean checkUsable(String[] selectedRoles) {
        for (int i = 0; i < selectedRoles.length; i++) {
            if (usableSet.contains(selectedRoles[i])) {
                return true;
            }
        }
        return false;
    }

	public boolean checkVisiable(String selectedRole) {
        
        return visibleSet.contains(selectedRole);
        
    }
	
	public boolean checkVisiable(String[] selectedRoles) {
        for (int i = 0; i < selectedRoles.length; i++) {
            if (visibleSet.contains(selectedRoles[i])) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Merges every role named in any of the four sets, the inherited invisible set included, so a
	 * role listed twice appears once; the array has no defined order.
	 */
	public String[] getAllEditedRoles(){
        			
		HashSet<String> allRole = new HashSet<String>();
		allRole.addAll(this.privilegeInvisibleSet);
		allRole.addAll(this.privilegeUnusableSet);
		allRole.addAll(this.usableSet);
		allRole.addAll(this.visibleSet);	
        return allRole.toArray(new String[allRole.size()]);        
    }
    

	public void removeUnusableRole(String selectedRole) {
		privilegeUnusableSet.remove(selectedRole);
	}

	public void addUnusableRole(String selectedRole) {
        privilegeUnusableSet.add(selectedRole);
    }

	public void removeUsableRole(String selectedRole) {
        usableSet.remove(selectedRole);
    }

	public void addUsableRole(String selectedRole) {
		usableSet.add(selectedRole);
	}
	
	public void removeVisiableRole(String selectedRole) {
		visibleSet.remove(selectedRole);
	}
	
	public void addVisiableRole(String selectedRole) {
		visibleSet.add(selectedRole);
	}
	
	/**
	 * isVisible is the widget's default. If visible by default, the widget is hidden only for a
	 * role in the invisible set; otherwise it is hidden unless a role is in visibleSet. Example:
	 * isVisible false, roles {"a"}, visibleSet {"b"} makes checkVisiable false, so the result is
	 * true.
	 */
	public boolean isInvisible(boolean isVisible, String[] roles){
	    
        return isVisible ? this.checkInvisible(roles) : !this.checkVisiable(roles);
    }
    
    /**
     * Same rule for use: usable by default means disabled only for a listed unusable role, and
     * unusable by default means disabled unless a role is in usableSet.
     */
    public boolean isDisable(boolean isUsable, String[] roles){
        return isUsable ? this.checkUnusable(roles) : !this.checkUsable(roles);
    }
	
	/**
	 * Sets the copy's three sets of this class to StableUtils.cloneHashSet results of this
	 * object's sets; the inherited invisible set is not touched here.
	 */
	public Object clone() throws CloneNotSupportedException{
		WidgetPrivilegeControl wpc = (WidgetPrivilegeControl) super.clone();
		wpc.setPrivilegeUnusableSet(StableUtils.cloneHashSet(this.privilegeUnusableSet));
		wpc.setVisibleSet(StableUtils.cloneHashSet(this.visibleSet));
		wpc.setUsableSet(StableUtils.cloneHashSet(this.usableSet));
		return wpc;
	}
	
	/**
	 * Splits the legacy attribute on commas and adds each non-empty part as an unusable role, so
	 * an absent attribute adds nothing. Example: "a,,b" adds "a" and "b" and skips the empty
	 * middle part.
	 */
	private void compatiable705(XMLableReader reader){
		
	    String temp = reader.getAttrAsString(UNUSABLE_ATTR_705, StringUtils.EMPTY);
	    String[] nameArray = StringUtils.isEmpty(temp) ? new String[0] : temp.split(",");
    	
    	int len = nameArray.length;
		for(int i=0; i < len; i++){
			if(StringUtils.isNotEmpty(nameArray[i])){
				addUnusableRole(nameArray[i]);
			}
		}
    	
	}
	
	/**
	 * An empty tag name reads the legacy attribute; otherwise the tag picks the set that gets the
	 * single role in its attribute. Roles are only ever added, so reading merges with roles
	 * already held.
	 */
	protected void readSonXMl(XMLableReader reader, String tagName){
		
		if(StringUtils.isEmpty(tagName)){
			this.compatiable705(reader);
			return;
		}
		
		if(ComparatorUtils.equals(UNUSABLE_TAG, tagName)){
			
		    String temp = reader.getAttrAsString(UNUSABLE_ATTR, StringUtils.EMPTY);
		    addUnusableRole(temp);
		}
		
		if(ComparatorUtils.equals(VISIBLE_TAG, tagName)){
			
		    String temp = reader.getAttrAsString(VISIBLE_ATTR, StringUtils.EMPTY);
		    addVisiableRole(temp);
		}
		
		if(ComparatorUtils.equals(USABLE_TAG, tagName)){
			
		    String temp = reader.getAttrAsString(USABLE_ATTR, StringUtils.EMPTY);
		    addUsableRole(temp);
		}
	}
	
	/**
	 * Writes one element per role for each set in turn, using the same tag and attribute pairs
	 * that readSonXMl matches, so the output reads back into the same sets.
	 */
	protected void writeSonXMl(XMLPrintWriter writer){
		
		
		Iterator<String> it = privilegeUnusableSet.iterator();
		while(it.hasNext()){
			writer.startTAG(UNUSABLE_TAG).attr(UNUSABLE_ATTR, it.next()).end();
		}
				
		it = visibleSet.iterator();
		while(it.hasNext()){
			writer.startTAG(VISIBLE_TAG).attr(VISIBLE_ATTR, it.next()).end();
		}
		
		it = usableSet.iterator();
		while(it.hasNext()){
			writer.startTAG(USABLE_TAG).attr(USABLE_ATTR, it.next()).end();
		}
		
	}
	
	
}
