package com.prirator.studyfun.api;

/**
 * Envelope of every studyfun API answer: {"code": int, "value": T}; code 0 means success.
 */
public class ApiRet<T> {
	/**
	 * T is chosen by the caller for each API; read code before value.
	 */
	private int code;
	private T value;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

}
