/*
 * Keeps one shared record of the root manager's account and profile, the authentication provider
 * and the privilege filter, stored in privilege.xml through readXML and writeXML. getInstance
 * builds it lazily and reads the file; when that file predates the 7.0.5 format, a background
 * thread merges the provider's authority names into an AuthorityControlFilter. A listener on
 * environment changes drops the instance, so the next getInstance reloads from the new
 * environment's file. The static helpers check whether a request is from the root user, clear
 * login data from a session and its cookies, and derive role names from a Calculator or an
 * Authentication.
 */
package com.fr.privilege;

import com.fr.data.DataUtils;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable {
    public static final String XML_TAG = "PrivilegeManager";

    public static final String DEFAULTADMINNAME = "admin";
    public static final String DEFAULTADMINPASSWORD = "123456";

    public static final long SYSADMINID = -999;

    /**
     * Read from and written to the "fsSystemManagerPassSet" attribute.
     */
    private boolean hasSetFSSystemManager = false;

    private static PrivilegeManager privilegeManager = null;

    public final static String ROOT_ROLE = "root";

    /**
     * Start at the default name and password; isDemoRootUser stays true until both change.
     */
    private String rootManagerName = DEFAULTADMINNAME;
    private String rootManagerPassword = DEFAULTADMINPASSWORD;
    private String rootManagerRealname;
    private Date rootManagerBirthday;
    private boolean rootManagerMale;
    private String rootManagerMobile;
    private String rootManagerWorkphone;
    private String rootManagerEmail;

    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();

    // ForWardURL
    private String forwardUrl = "${servletURL}?op=fr_platform";

    private PrivilegeFilter privilegeFilter = null;

    static {
        // Registered once, when the class loads, for the lifetime of the class.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    /**
     * Synchronized with envChanged, so a reload cannot interleave with the instance being dropped.
     * The compatibility merge runs on another thread, so the instance can be returned before it
     * finishes.
     */
    public static synchronized PrivilegeManager getInstance() {
        if (privilegeManager == null) {
            privilegeManager = new PrivilegeManager();
            privilegeManager.readXMLFile();
            if (!isAfterPrivilege705()) {
                compatibleOldVersion();
            }
        }
        return privilegeManager;
    }

    /**
     * Any failure to open or parse privilege.xml counts as an old file and so triggers the
     * compatibility merge.
     */
    private static boolean isAfterPrivilege705() {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(GeneralContext.getResourceStream("privilege.xml", false), "UTF-8");
            XMLableReader xmlReader = XMLableReader.createXMLableReader(inputStreamReader);
            return xmlReader != null && xmlReader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION();


        } catch (Exception e) {
            return false;
        }
    }

    //该方法对7.0.5版本以前的版本的权限文件格式进行兼容
    private static void compatibleOldVersion() {

        Thread tt = new Thread(new Runnable() {
            public void run() {
                // The provider is cast to AbstractAuthenticationProvider outside the try block.
                // Authority names go into a set, so duplicates are merged before the filter is
                // updated, and only an AuthorityControlFilter is updated.
                AuthenticationProvider au = privilegeManager.getAuthenticationProvider();
                AbstractAuthenticationProvider ap = (AbstractAuthenticationProvider) au;
                try {
                    Authority[] authority_array = ap.listAuthorities();
                    HashSet hs = new HashSet();
                    for (int i = 0; i < authority_array.length; i++) {
                        hs.add(authority_array[i].getName());
                    }
                    PrivilegeFilter pf = privilegeManager.getPrivilegeFilter();
                    if (pf instanceof AuthorityControlFilter) {
                        AuthorityControlFilter ac = (AuthorityControlFilter) pf;
                        ac.joinAuthorityAllocationWithPrivilege(hs);
                        privilegeManager.setPrivilegeFilter(ac);
                    }
                } catch (Exception e) {
                    // Only the message is logged, without the stack trace.
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        });
        tt.start();
    }

    private synchronized static void envChanged() {
        // The next getInstance call builds and reads a fresh instance.
        privilegeManager = null;

    }

    private PrivilegeManager() {
    }

    /**
     * 是否演示用的超级用户的判断.
     *
     * @return 是则返回true.
     */
    public boolean isDemoRootUser() {
        //只有用户和密码都是默认时才认为是演示用户
        return ComparatorUtils.equals(rootManagerName, DEFAULTADMINNAME)
                && ComparatorUtils.equals(rootManagerPassword, DEFAULTADMINPASSWORD);
    }

    /**
     * 系统管理员是否已经重置过
     * @return 是则返回true.
     */
    public boolean hasSetFSSystemPW() {
        return hasSetFSSystemManager;
    }

    /**
     * 更新系统管理员已经重置标识
     * @param hasSet 是否已经重置
     */
    public void setHasFSSystemPW(boolean hasSet) {
        this.hasSetFSSystemManager = hasSet;
    }

    /**
     * 返回系统管理员账户
     */
    public String getRootManagerName() {
        return rootManagerName;
    }

    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    /**
     * 返回系统管理员密码
     */
    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    //返回认证AuthenticationProvider

    public AuthenticationProvider getAuthenticationProvider() {
        // A null provider gives a new NoAuthenticationProvider each call, which is not stored.
        return authenticationProvider != null ? authenticationProvider : new NoAuthenticationProvider();
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /**
     * 如果验证成功，转到的URL
     *
     * @return 成功后的URL
     */
    public String getForwardUrl() {
        return forwardUrl;
    }

    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    public int getPrivilegeFilterType() {
        // -1 means no filter is set; otherwise it is the filter's own ID.
        if (privilegeFilter == null) {
            return -1;
        }
        return privilegeFilter.getID();
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            hasSetFSSystemManager = reader.getAttrAsBoolean("fsSystemManagerPassSet", false);
            rootManagerRealname = reader.getAttrAsString("realname", "");
            // A missing birthday becomes the epoch date, not null, so writeXML then writes a
            // birthday of 0.
            rootManagerBirthday = new Date(reader.getAttrAsLong("birthday", 0));
            rootManagerMale = reader.getAttrAsBoolean("male", false);
            rootManagerMobile = reader.getAttrAsString("mobile", "");
            rootManagerWorkphone = reader.getAttrAsString("workphone", "");
            rootManagerEmail = reader.getAttrAsString("email", "");
        } else if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("rootManagerName".equals(nodeName)) {
                rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(nodeName)) {
                // The stored password is decoded here and encoded again in writeXML with the
                // matching CodeUtils method.
                rootManagerPassword = CodeUtils.passwordDecode(reader.getElementValue());
            } else if (nodeName.equals("AP")) {
                authenticationProvider = (AuthenticationProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("PVFILTER".equals(nodeName)) {
                privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    /**
     * 将 PrivilegeManager 写入到 xml writer.
     *
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.attr("fsSystemManagerPassSet", hasSetFSSystemManager);

        // Optional attributes are skipped when empty, while fsSystemManagerPassSet and male are
        // always written.
        if (StringUtils.isNotEmpty(getRootManagerRealname())) {
            writer.attr("realname", getRootManagerRealname());
        }

        if (rootManagerBirthday != null) {
            writer.attr("birthday", getRootManagerBirthday().getTime());
        }

        writer.attr("male", isRootManagerMale());

        //系统管理员移动电话的设置
        if (StringUtils.isNotEmpty(getRootManagerMobile())) {
            writer.attr("mobile", getRootManagerMobile());
        }

        if (StringUtils.isNotEmpty(getRootManagerWorkphone())) {
            writer.attr("workphone", getRootManagerWorkphone());
        }

        if (StringUtils.isNotEmpty(getRootManagerEmail())) {
            writer.attr("email", getRootManagerEmail());
        }

        // 系统管理员的设置
        if (StringUtils.isNotEmpty(rootManagerName)) {
            writer.startTAG("rootManagerName").textNode(rootManagerName).end();
        }
        if (StringUtils.isNotEmpty(rootManagerPassword)) {
            writer.startTAG("rootManagerPassword").textNode(CodeUtils.passwordEncode(rootManagerPassword)).end();
        }
        if (authenticationProvider != null) {
            GeneralXMLTools.writeXMLable(writer, authenticationProvider, "AP");
        }

        if (StringUtils.isNotBlank(forwardUrl)) {
            writer.startTAG("ForwardUrl").textNode(forwardUrl).end();
        }

        if (getPrivilegeFilter() != null) {
            GeneralXMLTools.writeXMLable(writer, getPrivilegeFilter(), "PVFILTER");
        }
        writer.end();
    }

    public String fileName() {
        return "privilege.xml";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname = rootManagerRealname;
    }

    public Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    public void setRootManagerBirthday(Date rootManagerBirthday) {
        this.rootManagerBirthday = rootManagerBirthday;
    }

    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale = rootManagerMale;
    }

    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile = rootManagerMobile;
    }

    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone = rootManagerWorkphone;
    }

    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail = rootManagerEmail;
    }

    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email) {
        setRootManagerRealname(realname);
        setRootManagerBirthday(birthday);
        setRootManagerMale(male);
        setRootManagerMobile(mobile);
        setRootManagerWorkphone(workphone);
        setRootManagerEmail(email);
    }
    
    /**
     * Checkis root: 是否root用户
     *
     * @param req 请求
     * @param res 响应
     * @return 未给出用户名或用户名与系统管理员相同时返回true
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) {
        // Calling getInstance may load privilege.xml on first use.
        PrivilegeManager pm = getInstance();
        //判断是否是root用户直接对参数username进行判断.
        String username = DataUtils.getHTTPRequestParameter(req, "fr_username");
        // A request with no fr_username, or an empty one, is treated as root.
        if (StringUtils.isEmpty(username)) {
            return true;
        }
        return ComparatorUtils.equals(username, pm.getRootManagerName());
    }

    /**
     * logout :清空登出session中的登录信息，并重置相关的cookie.
     * @param session 登出的session
     * @param res 响应
     */
    public static void logout2SessionInfo(HttpSession session, HttpServletResponse res) {
        // With no session, no attributes are removed and no cookies are added.
        if (session == null) {
            return;
        }
        // 清空session.
        session.removeAttribute("fr_authentication_key");
        session.removeAttribute("fr_username");
        session.removeAttribute("fr_authority");
        session.removeAttribute("fr_userposition");
        session.removeAttribute("fr_isroot");
        session.removeAttribute("fr_current_privilege_loader");
        // 如果已登陆,则把自动登陆状态清空
        Cookie cookie = new Cookie("isAutoLogin", "false");
        //设置用户是否是默认账号------admin/123456
        Cookie cookie_defaultUser = new Cookie("isDefaultUser", (ComparatorUtils.equals(
                PrivilegeManager.getInstance().getRootManagerName(), PrivilegeManager.DEFAULTADMINNAME)
                && ComparatorUtils.equals(
                PrivilegeManager.getInstance().getRootManagerPassword(), PrivilegeManager.DEFAULTADMINPASSWORD))
                ? "true" : "false");
        res.addCookie(cookie_defaultUser);
        res.addCookie(cookie);
        // 把Cookie中用户名和密码清空
        Cookie pwck = new Cookie("FRPassword", "");
        // A negative max age makes these browser-session cookies, so the emptied values are not
        // kept after the browser closes.
        pwck.setMaxAge(-1);
        res.addCookie(pwck);
        Cookie usernameck = new Cookie("FRUsername", "");
        usernameck.setMaxAge(-1);
        res.addCookie(usernameck);
    }


    /**
     * 通过计算器计算出当前用户所拥有的角色
     *
     * @param cal 计算器
     * @return 角色列表
     */
    public static String[] getRoleFromCalculator(Calculator cal) {
        if (cal == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        Authentication currentAuthentication = null;
        // A failed evaluation, or a result that is not an Authentication, raises an exception that
        // is caught here, and an empty array is returned.
        try {
            currentAuthentication = (Authentication) cal.eval("Current_Au");
        }catch (Exception e){
            //计算失败时按没有认证信息处理
        }
        if (currentAuthentication == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return getRoleFromAuthentication(currentAuthentication);
    }

    /**
     * 通过认证信息得到当前用户所拥有的角色
     *
     * @param currentAuthentication 认证
     * @return 角色列表
     */
    public static String[] getRoleFromAuthentication(Authentication currentAuthentication) {
        ArrayList<String> roleList = new ArrayList<String>();
        PrivilegeManager pm = getInstance();
        AuthenticationProvider au = pm.getAuthenticationProvider();
        try {
            // Role logins carry their roles in the user name split by "&&", so "sales&&hr" gives
            // ["sales", "hr"] with no provider check.
            if(currentAuthentication instanceof FSRoleAuthentication) {
                String[] roles = ((FSRoleAuthentication) currentAuthentication).getUserName().split("&&");
                roleList.addAll(Arrays.asList(roles));
            } else if (au.authenticate(currentAuthentication)) {
                AuthorityBridge[] authorityArray = currentAuthentication.getAuthorities();
                for (int i = 0; i < authorityArray.length; i++) {
                    String temp = authorityArray[i].getName();
                    if (!ComparatorUtils.equals(ROOT_ROLE, temp)) {
                        roleList.add(temp);
                    }
                }
            }

        } catch (Exception e) {
            // Roles added before an exception are still returned.
            FRLogger.getLogger().error(e.getMessage());
        }

        return roleList.toArray(new String[roleList.size()]);
    }
}
