/*
 * Queues log lines and sends them, one per loop call, over a TCP socket to port 12345 on the
 * address given to init.
 */
package com.garrevan.base.manager;

import com.garrevan.base.core.BaseThread;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class NetLogManager extends BaseThread{

	private String ip = null;
	private static PrintWriter pw;
	private final List<String> list;
	private static NetLogManager manager;
	
	private NetLogManager(){
		sleepTime = 50;
		list = new ArrayList<String>();
	}
	
	@Override
	protected void loop() throws InterruptedException {
		if(pw == null){
			try {
				Socket socket = new Socket(ip, 12345);
				OutputStream os = socket.getOutputStream();
				pw  = new PrintWriter(os);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			String line;
			synchronized (list) {
				line = list.isEmpty() ? null : list.remove(0);
			}
			if(line != null){
				// write adds no line separator; any needed one must be in the queued string.
				pw.write(line);
				pw.flush();
			}
		}
	}
	
	public static NetLogManager instance(){
		if(manager == null){
			manager = new NetLogManager();
		}
		return manager;
	}
	
	public void init(String ip){
		this.ip = ip;
		start();
	}
	
	public void sendLog(String str){
		synchronized (list) {
			list.add(str);
		}
	}
}
