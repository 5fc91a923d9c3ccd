/*
 * Connects to the configured server and exchanges line-based requests and replies with it. The
 * constructor opens the socket and reads one greeting line before any other call can work. ADD and
 * DEL send an item's text form and show the single reply line. LS expects a count line followed by
 * that many item lines, and these replace the search table's rows.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class ClientManager
{
	private Socket socket = null;
	private BufferedReader reader = null;
	private PrintWriter writer = null;
	/**
	 * The first line the server sends after connecting. FileItem stamps it, with listen as the
	 * port, onto every file this client shares.
	 */
	String host = null;
	int listen = 0;
	
	public ClientManager() throws Exception
	{
		socket = new Socket(MainApp.option.host, MainApp.option.port);
		// JISAUTODETECT is the Java charset that detects which Japanese encoding the server's
		// bytes use.
		reader = new BufferedReader(new InputStreamReader(
				socket.getInputStream(), "JISAUTODETECT"));
		writer = new PrintWriter(socket.getOutputStream());

		try
		{
			host = reader.readLine();
		}
		catch (Exception e)
		{
			// The caller holds no reference yet, so the socket is closed here.
			socket.close();
			throw e;
		}
		listen = MainApp.option.listen;
	}
	
	public void close() throws Exception
	{
		if (writer != null)
			writer.close();
		if (socket != null)
			socket.close();
	}
	
	public String recvMessage() throws Exception
	{	
		return reader.readLine();
	}
	
	public void sendMessage(String msg)
	{
		writer.println(msg);
		// The flush is needed so the request reaches the server before the caller blocks in
		// recvMessage waiting for the reply.
		writer.flush();
	}
	
	public void addItem(FileItem item) throws Exception
	{
		sendMessage("ADD " + item);
		MainApp.window.putMessage(recvMessage());
	}
	
	public void delItem(FileItem item) throws Exception
	{
		sendMessage("DEL " + item);
		MainApp.window.putMessage(recvMessage());
	}
	
	public void search(String word) throws Exception
	{
		sendMessage("LS " + word);
		ArrayList<FileItem> output = new ArrayList<FileItem>();
		// Example: a reply of "2" followed by two item lines fills the table with two rows. A
		// count that is not a number throws, and MainApp.search then goes offline.
		final int SIZE = Integer.parseInt(recvMessage());
		for (int i = 0; i < SIZE; i++)
		{
			String line = recvMessage();
			output.add(new FileItem(line));
		}
		MainApp.window.modelSearch.setItems(output);
	}
}
