/*
 * Plain holder of an edited service's fields, keeping the type id and the shown typeName.
 */
package com.obdario.server.javabean;

/**
 * A service being edited.
 */
public class ServiceInfo {
	public String id;
	public String title;
	public String price;
	public String content;
	public String type;
	public String typeName;
}
