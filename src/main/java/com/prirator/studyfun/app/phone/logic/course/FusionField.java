/*
 * Holds process-wide static screen values (density, width, height) that callers fill in before
 * views use them, plus two stateless helpers: one formats a byte count as a short size string, and
 * the other maps a numeric key-code string to the character or action it stands for.
 */
package com.prirator.studyfun.app.phone.logic.course;

public class FusionField {

	public static float density = 0;
	
	public static int window_width = 0;
	public static int window_height = 0;
	
	public static int totalPicCount = 30;

	/**
	 * Integer division truncates the size, so 1536 gives "1kb" and 3,000,000 gives "2M". Zero or a
	 * negative size returns an empty string.
	 */
	public static String getFileSize(long filesize){
		String substr = "";
		if (filesize>0) {//b
			if (filesize<1024) {
				substr = filesize+"b";
			}else if(filesize<1024*1024){//kb
				substr = filesize/(1024)+"kb";
			}else{//M
				substr = filesize/(1024*1024)+"M";
			}
		}
		return substr;
	}
	
	/**
	 *  301-309分别对应”数字1至9”，310对应”数字0”
		311对应”√”
		312对应”X”
		345~370分别对应”大写字母A至Z”
		371对应”DEL”，即退格
		372对应”确定键“
		373对应”空格“
	 */

	public static String decodeAnswer(String code) {
		// Any code not listed here returns null, including 313 to 344. Both "312" and "368" map to
		// "X". A null code throws NullPointerException, because Java switches on a String.
		switch (code) {
		case "301":
			return "1";
		case "302":
			return "2";
		case "303":
			return "3";
		case "304":
			return "4";
		case "305":
			return "5";
		case "306":
			return "6";
		case "307":
			return "7";
		case "308":
			return "8";
		case "309":
			return "9";
		case "310":
			return "0";
		case "311":
			return "√";
		case "312":
			return "X";
		case "371":
			return "delete";
		case "372":
			return "enter";
		case "373":
			return "space";
		case "345":
			return "A";
		case "346":
			return "B";
		case "347":
			return "C";
		case "348":
			return "D";
		case "349":
			return "E";
		case "350":
			return "F";
		case "351":
			return "G";
		case "352":
			return "H";
		case "353":
			return "I";
		case "354":
			return "J";
		case "355":
			return "K";
		case "356":
			return "L";
		case "357":
			return "M";
		case "358":
			return "N";
		case "359":
			return "O";
		case "360":
			return "P";
		case "361":
			return "Q";
		case "362":
			return "R";
		case "363":
			return "S";
		case "364":
			return "T";
		case "365":
			return "U";
		case "366":
			return "V";
		case "367":
			return "W";
		case "368":
			return "X";
		case "369":
			return "Y";
		case "370":
			return "Z";
		}
		return null;
	}
}
