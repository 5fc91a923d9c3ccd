/*
 * Loads the index server address, the local upload port and the two folders from a properties
 * file, keeping a default for each missing key, and writes all of them back on close. Each read
 * and write is logged to MainApp.window, which must exist first.
 */
package wellavex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

public class OptionManager
{
	private String filename = null;
	String host = "localhost";
	int port = 7000;
	int listen = 7001;
	String updir = "upload";
	String downdir = "download";
	
	public OptionManager(String filename)
	{
		this.filename = filename;
		Properties prop = new Properties();
		try (FileReader reader = new FileReader(filename))
		{
			prop.load(reader);
			// A missing key keeps its default.
			host = prop.getProperty("host", host);
			// A value that is not a number throws into the catch: keys read before it keep their
			// new values, and the rest keep their defaults.
			port = Integer.parseInt(prop.getProperty("port", "" + port));
			listen = Integer.parseInt(prop.getProperty("listen", "" + listen));
			updir = prop.getProperty("updir", updir);
			downdir = prop.getProperty("downdir", downdir);
			MainApp.window.putMessage("o 設定読込");
		}
		catch (Exception e)
		{
			MainApp.window.putMessage("x 設定読込");
		}
		// The shared folder must exist before the first scan.
		new File(updir).mkdirs();
	}
	
	public void close()
	{
		Properties prop = new Properties();
		prop.setProperty("host", host);
		prop.setProperty("port", "" + port);
		prop.setProperty("listen", "" + listen);
		prop.setProperty("updir", updir);
		prop.setProperty("downdir", downdir);
		try (FileWriter writer = new FileWriter(filename))
		{
			prop.store(writer, null);
			MainApp.window.putMessage("o 設定書込");
		}
		catch (Exception e)
		{
			MainApp.window.putMessage("x 設定書込");
		}
	}
}
