package com.fr.web.core.process;

/**
 * Where a report process meets the fill-in report it passes from user to user; the write module
 * registers it under "processBridge".
 */
public class ProcessBridge {
}
