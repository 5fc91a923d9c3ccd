/*
 * Keeps the list of files this client shares and mirrors every change to the server. Each local
 * add or delete is also sent as ADD or DEL through MainApp.client, so the client must be connected
 * before construction. The constructor re-announces the entries saved in the list file and then
 * syncs with the upload directory. close writes the list back out and then deletes every entry,
 * which withdraws them from the server.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class FileManager
{
	private String filename = null;
	private ArrayList<FileItem> items = null;
	
	public FileManager(String filename)
	{
		this.filename = filename;
		items = new ArrayList<FileItem>();
		FileReader ifstream = null;
		BufferedReader reader = null;
		try
		{
			ifstream = new FileReader(filename);
			reader = new BufferedReader(ifstream);
			// Reads line by line while the reader reports more data.
			while (reader.ready())
			{
				String line = reader.readLine();
				// Every saved entry is announced to the server again with ADD, at this session's
				// host and port.
				FileItem item = new FileItem(line);
				item.host = MainApp.client.host;
				item.port = MainApp.client.listen;
				// If one line fails to parse or send, the remaining lines are skipped and the
				// failure message is shown.
				addItem(item);
			}
			MainApp.window.putMessage("o リスト読込");
		}
		catch (Exception e)
		{
			MainApp.window.putMessage("x リスト読込");
		}
		finally {
			try
			{
				if (reader != null)
					reader.close();
				if (ifstream != null)
					ifstream.close();
				// Runs inside finally, so the upload directory is still scanned when the list file
				// is missing or unreadable.
				updateItems();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public void close() throws Exception
	{
		FileWriter ofstream = null;
		PrintWriter writer = null;
		try
		{
			ofstream = new FileWriter(filename);
			writer = new PrintWriter(ofstream);
			for (int i = 0; i < items.size(); i++)
			{
				// Each line is FileItem.toString, the same format the constructor reads back.
				writer.println(items.get(i));
			}
			MainApp.window.putMessage("o リスト書込");
		} catch (Exception e)
		{
			MainApp.window.putMessage("x リスト書込");
		} finally
		{
			try
			{
				if (writer != null)
					writer.close();
				if (ofstream != null)
					ofstream.close();
				// Runs even if writing failed, so every entry gets a DEL and the list ends empty.
				clearItems();
			} catch (Exception e)
			{
			}
		}
	}
	
	private void addItem(FileItem item) throws Exception
	{
		items.add(item);
		MainApp.client.addItem(item);
	}
	
	private void deleteItem(FileItem item) throws Exception
	{
		// Removes this object, not the first item with the same hash.
		items.removeIf(other -> other == item);
		MainApp.client.delItem(item);
	}
	
	/**
	 * There is no break, so when hashes repeat the last match is returned. Returns null when no
	 * entry matches.
	 */
	public FileItem getItem(String digest)
	{
		FileItem ret = null;
		for (int i = 0; i < items.size(); i++)
		{
			if (digest.equals(items.get(i).hash))
				ret = items.get(i);
		}
		return ret;
	}
	
	public void clearItems() throws Exception
	{
		while (!items.isEmpty())
		{
			// Taking the last entry each time works with the identity-based removal in deleteItem,
			// shrinking the list by exactly one per pass.
			int i = items.size() - 1;
			deleteItem(items.get(i));
		}
	}
	
	public void updateItems() throws Exception
	{
		File directory = new File(MainApp.option.updir);
		// listFiles gives null when updir is not a readable directory. array.length then throws,
		// and MainApp.update reports a failed update.
		File[] array = directory.listFiles();
		ArrayList<FileItem> tmp = new ArrayList<FileItem>();
		// 名簿複写
		for (int i = 0; i < items.size(); i++)
		{
			// Only entries that existed before the scan are checked for deletion, so files added
			// by the scan are never removed in the same pass.
			tmp.add(items.get(i));
		}
		// アップロード追加
		for (int i = 0; i < array.length; i++)
		{
			File item = array[i];
			// Entries are matched to files by name only, so changed content under the same name is
			// not re-hashed. A folder or an unreadable file cannot be hashed and is not shared.
			if (!contains(tmp, item) && item.isFile() && item.canRead())
			{
				addItem(new FileItem(item));
			}
		}
		// 複写から削除
		for (int i = 0; i < tmp.size(); i++)
		{
			FileItem item = tmp.get(i);
			// Example: the list holds a.txt and the directory holds only b.txt. The scan adds
			// b.txt, and this step deletes a.txt.
			if (!contains(array, item))
			{
				deleteItem(item);
			}
		}
	}
	
	private boolean contains(ArrayList<FileItem> list, File file)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).name.equals(file.getName()))
			{
				return true;
			}
		}
		return false;
	}
	
	private boolean contains(File[] list, FileItem item)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].getName().equals(item.name))
			{
				return true;
			}
		}
		return false;
	}
}
