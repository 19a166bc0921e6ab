/*
 * Extension point whose implementations supply an array of Actor objects, with ActorProvider as
 * its XML tag.
 */
package com.fr.report.fun;

import com.fr.stable.Actor;

/**
 * Actor扩展接口。
 */
public interface ActorProvider{
	
	String XML_TAG = "ActorProvider";
	
	/**
	 * 生成Actor对象。
	 */
	Actor[] createActor();
}
