/*
 * Value object for a message, holding a code and an extra value fixed at construction (default -1)
 * and four public integer arguments (default 0).
 */
package it.velreto.icolib;

public class IcoMsg {
	
	private int code = -1;
	private int extra = -1;
	public int arg1 = 0;
	public int arg2 = 0;
	public int arg3 = 0;
	public int arg4 = 0;

	/**
	 * Leaves extra at -1 and every argument at 0.
	 */
	public IcoMsg(int code) {
		
		this.code = code;
	}
	
	public IcoMsg(int code, int extra) {
		
		this.code = code;
		this.extra = extra;
	}
	
	public IcoMsg(int code, int extra, int arg1) {
		
		this.code = code;
		this.extra = extra;
		this.arg1 = arg1;
	}
	
	public IcoMsg(int code, int extra, int arg1, int arg2) {
		
		this.code = code;
		this.extra = extra;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	/**
	 * Holds no resources, so there is nothing to free.
	 */
	public void release() {

	}
	
	public int getArg1() {
		
		return arg1;
	}
	
	public int getArg2() {
		
		return arg2;
	}
	
	public int getArg3() {
		
		return arg3;
	}
	
	public int getArg4() {
		
		return arg4;
	}
	
	public int getExtra() {
		
		return extra;
	}
	
	public int getCode() {
		
		return code;
	}
}
