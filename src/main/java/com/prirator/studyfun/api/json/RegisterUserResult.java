/*
 * Response type of StudyfunApp's registerUserPost call; holds one boolean flag, false unless set.
 */
package com.prirator.studyfun.api.json;

public class RegisterUserResult {
	private boolean registerUserRst;

	public boolean isRegisterUserRst() {
		return registerUserRst;
	}

	public void setRegisterUserRst(boolean registerUserRst) {
		this.registerUserRst = registerUserRst;
	}

}
