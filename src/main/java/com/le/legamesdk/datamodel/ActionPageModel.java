/*
 * Serializable record for one action page entry: id, title, content, role, a minimum amount, and
 * image and action URLs held in inner types.
 */
package com.le.legamesdk.datamodel;

import java.io.Serializable;

public class ActionPageModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int actionid;
	public Icon imgurl;
	public Action actionurl;
	public String content = "";
	public String title = "";
	public String role = "";
	public float minmoney;
	public class Action implements Serializable {
		public String url;
	}
	
	public class Icon implements Serializable {
		public String url;
	}

}
