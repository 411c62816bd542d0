/*
 * Holds one layer's settings as read from configuration: plugin id, view class name, integer
 * priority and string key/value params. Params start as an empty map, but setParams may replace
 * it, even with null.
 */
package com.alibaba.layermanager.bean;

import java.util.HashMap;

public class LMLayerInfo {
    private String pluginId;
    private String viewClass;
    private int priority;
    private HashMap<String, String> params = new HashMap<>();
	public HashMap<String, String> getParams() {
		return params;
	}
	public String getPluginId() {
		return pluginId;
	}
	public int getPriority() {
		return priority;
	}
	public String getViewClass() {
		return viewClass;
	}
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setViewClass(String viewClass) {
		this.viewClass = viewClass;
	}
}
