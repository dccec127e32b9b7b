/*
 * A message type with data, md5 and fileName fields, each null at construction; of these, only
 * fileName can be set through this class.
 */
package com.garrevan.lib.message;

public class ResponseMessage extends Message{		
	private String data=null;
	private String md5=null;
	private String fileName=null;
	
	
	
	public ResponseMessage() {
		super();
	}

	public String getData() {
		return data;
	}
	public String getMd5() {
		return md5;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
