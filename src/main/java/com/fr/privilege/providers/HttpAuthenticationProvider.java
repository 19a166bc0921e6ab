/*
 * Authenticates a user by sending the username and password to a configured URL and passing the
 * response text to an HttpAuthProcessor. writeXML stores the URL as a URL child element and
 * readXML reads it back. authenticate needs the URL set before it is called.
 */
package com.fr.privilege.providers;

import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.privilege.Authentication;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {
	
	private final static int HTTP_TYPE = 2;

	private static final long serialVersionUID = 5994299805230748593L;
	
	private String url;
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int uType() {
		return HTTP_TYPE;
	}
	
	public boolean authenticate(Authentication authentication) throws Exception {
		
	    super.isRootManager(authentication);
        
	    if (authentication == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        
        // An object that is already authenticated returns at once, with no HTTP request.
        if (authentication.isAuthenticated()) {
            return true;
        }
		        
        if (url == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Url_Can_Not_Be_Null"));
        }	  
		
        String username = authentication.getPrincipal().toString();
        String password = authentication.getCredentials().toString();
        
        // The endpoint receives the credentials as fr_username and fr_password in a GET request.
        HashMap<String, String> para = new HashMap<String,String>();
        para.put("fr_username", username);
        para.put("fr_password",password);
    	
    	HttpClient client = new HttpClient(this.url, para, true);    	 
    	
    	client.asGet();
    	int statusCode = client.getResponseCode();
		if (statusCode == 200) {
			try{
				String message = client.getResponseText();
				
				// A processor supplied through the ExtraClassManager wins; the default processor
				// is used only when none is registered.
				HttpAuthProcessor httpAuthProcessor = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class).getHttpAuthProcessor();
				if (httpAuthProcessor == null) {
					httpAuthProcessor = DefaultHttpAuthProcessor.getInstance();
				}
				
				return httpAuthProcessor.process(authentication, message);
            } finally{
                // Releases the client after the response is read, whether processing returns or
                // throws.
                client.release();
            }
		}
		// Any status other than 200 fails the login with an exception that carries the code,
		// instead of returning false.
		throw new RuntimeException("Http Request Failed:" + statusCode);
	}

	/**
     * 读取xml
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {           
            String nodeName = reader.getTagName();
            if ("URL".equals(nodeName)) {
                url = reader.getElementValue();
            }
        }
    }
    /**
     * 写xml
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
		// A blank URL is not written, so a later readXML leaves url null and authenticate then
		// throws.
		if (StringUtils.isNotBlank(url)) {
			writer.startTAG("URL").textNode(url).end();
		}
	}
}
