package com.obdario.server.javabean;

import java.io.Serializable;
import java.util.UUID;

/**
 * A picture of a service: on the server (id, url, size) or picked locally (localPath).
 */
public class ServiceImage implements Serializable {
	public String id;
	public String url;
	public int width;
	public int height;
	public String localPath;
	public String uuid = UUID.randomUUID().toString();
}
