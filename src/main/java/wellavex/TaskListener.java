package wellavex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class TaskListener extends Thread
{
	private ServerSocket server = null;
	
	public TaskListener() throws Exception
	{
		server = new ServerSocket(MainApp.option.listen);
		start();
	}
	
	public void run()
	{
		try
		{
			while (true)
			{
				Socket socket = server.accept();
				// One thread a peer, so several can download at once.
				new Thread(() -> upload(socket)).start();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private void upload(Socket socket)
	{
		try (socket)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// An unknown hash sends nothing, so the peer sees the connection close.
			FileItem item = MainApp.files.getItem(reader.readLine());
			if (item != null)
				Files.copy(new File(MainApp.option.updir, item.name).toPath(), socket.getOutputStream());
		}
		catch (Exception e)
		{
		}
	}
	
	public void close() throws Exception
	{
		server.close();
	}
}
