/*
 * Holds one set of login values, fixed at construction. It has no setters, and each value is
 * stored as given without any check.
 */
package de.pelravan.utils;

/**
 * Host, port, user and password of one connection.
 */
public class LoginData {

	private String host;
	private int port;
	private String user;
	private String passwd;

	public LoginData(String host, int port, String user, String passwd) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.passwd = passwd;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPasswd() {
		return passwd;
	}
}
