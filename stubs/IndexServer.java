// Stand-in for the index server, which is not part of this project: one shared list of the
// items that the clients announce (ADD/DEL), searched with LS; a client's items leave with it.
// Start: java stubs/IndexServer.java [port]   (default 7000)
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IndexServer
{
	static final List<String> items = new ArrayList<String>();
	
	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7000);
		while (true)
		{
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}
	
	static void serve(Socket socket)
	{
		List<String> mine = new ArrayList<String>();
		try (socket)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// The client reads with JISAUTODETECT.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "Shift_JIS"), true);
			writer.println(socket.getInetAddress().getHostAddress());
			for (String line; (line = reader.readLine()) != null; )
			{
				String[] request = line.split(" ", 2);
				String item = request.length > 1 ? request[1] : "";
				String name = item.split("//")[0];
				synchronized (items)
				{
					if (request[0].equals("ADD"))
					{
						items.add(item);
						mine.add(item);
						writer.println("o 登録 " + name);
					}
					else if (request[0].equals("DEL"))
					{
						mine.remove(item);
						writer.println((items.remove(item) ? "o" : "x") + " 削除 " + name);
					}
					else if (request[0].equals("LS"))
					{
						Pattern pattern = Pattern.compile(item);
						List<String> found = new ArrayList<String>();
						for (String each : items)
							if (pattern.matcher(each.split("//")[0]).find())
								found.add(each);
						writer.println(found.size());
						found.forEach(writer::println);
					}
					else
						writer.println("x " + line);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			synchronized (items)
			{
				mine.forEach(items::remove);
			}
		}
	}
}
