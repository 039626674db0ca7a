package com.obdario.server.javabean;

import java.io.Serializable;

/**
 * An area (or a type) a service covers.
 */
public class ServiceArea implements Serializable {
	public String id;
	public String title;
}
