/*
 * Supplies fixed credentials to JSch. JSch calls a prompt method before asking for the value, and
 * each one returns true, so JSch then reads the password or passphrase given to the constructor.
 * Messages are dropped.
 */
package de.pelravan.net.utils.jsch;

import com.jcraft.jsch.UserInfo;

/**
 * Answers JSch with the prepared password and passphrase, and accepts the host key.
 */
public class UserInfoPrepared implements UserInfo {

	private String password;
	private String passphrase;

	public UserInfoPrepared(String password, String passphrase) {
		this.password = password;
		this.passphrase = passphrase;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public String getPassword() {
		return password;
	}

	public boolean promptPassword(String message) {
		return true;
	}

	public boolean promptPassphrase(String message) {
		return true;
	}

	/**
	 * Every yes/no question is answered with yes.
	 */
	public boolean promptYesNo(String message) {
		return true;
	}

	public void showMessage(String message) {
	}
}
