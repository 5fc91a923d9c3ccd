/*
 * Fetches one search result from the peer that shares it: connects to the item's host and port,
 * sends its hash as a line, and copies exactly item.size bytes into the download folder while
 * showing percent progress. close may come from another thread and closes the socket to end a
 * blocked read.
 */
package wellavex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class TaskDownload extends TaskAbstract
{
	private FileItem item = null;
	private volatile Socket socket = null;
	private volatile boolean cancelled = false;
	
	public TaskDownload(FileItem item)
	{
		this.item = item;
		name = item.name;
	}
	
	public void run()
	{
		File file = new File(MainApp.option.downdir, item.name);
		try
		{
			file.getParentFile().mkdirs();
			socket = new Socket(item.host, item.port);
			// A cancel that came before the socket was set closes it here.
			if (cancelled)
				socket.close();
			// 要求: ハッシュを一行
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			writer.println(item.hash);
			InputStream input = socket.getInputStream();
			try (FileOutputStream output = new FileOutputStream(file))
			{
				byte[] buf = new byte[65536];
				long remain = item.size;
				int len = 0;
				// Reads are capped at the bytes still due; with size 200000, the first 65536 bytes
				// show 32%. A size of zero skips the loop and completes.
				while (remain > 0 && (len = input.read(buf, 0, (int)Math.min(buf.length, remain))) >= 0)
				{
					output.write(buf, 0, len);
					remain -= len;
					setState((item.size - remain) * 100 / item.size + "%");
				}
				// The peer closes early when it does not share the hash.
				if (remain > 0)
					throw new IOException();
			}
			setState("完了");
			MainApp.window.putMessage("o ダウンロード " + item.name);
		}
		catch (Exception e)
		{
			setState("失敗");
			MainApp.window.putMessage("x ダウンロード " + item.name);
		}
		finally
		{
			try
			{
				if (socket != null)
					socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public void close() throws Exception
	{
		cancelled = true;
		if (socket != null)
			socket.close();
	}
}
