/*
 * Module that starts as its base does and adds a remote design service to its base's registered
 * services.
 */
package com.fr.remote.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.service.RemoteDesignService;

/**
 * 提供远程设计的Module
 */
public class RemoteModule extends BaseModule {

    @Override
    public void start() {
        super.start();
    }

    //记录本模块提供的服务
    @Override
    public Service[] service4Register() {
        // The base services come first and the remote design service is appended.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), 
        		new Service[]{new RemoteDesignService()});
    }
}
