/*
 * Drives the whole client end to end against an index server run as a separate process. startAll
 * picks a free port, launches the server with the running JDK, waits until it accepts, writes
 * config.ini pointing at two temp folders, and starts MainApp once for the whole class. Before
 * each test the upload folder, the saved list and the log are cleared. After each test the client
 * goes offline and closes its tasks, so tests do not depend on order. Tests call MainApp directly
 * and join download tasks before checking.
 */
package wellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs in target/ (see pom.xml): config.ini and upload.ini are written there.
public class MainAppTest
{
	static Process server = null;
	static int port = 0;
	static File up = null;
	static File down = null;
	
	/**
	 * The port was free when the OS chose it; the socket closes before the caller binds it.
	 */
	static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
	
	@BeforeClass
	public static void startAll() throws Exception
	{
		port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"../stubs/IndexServer.java", "" + port).inheritIO().start();
		// Up to 200 tries 100 ms apart, about 20 seconds; the first connect that succeeds ends the
		// wait.
		for (int i = 0; i < 200; i++)
		{
			try (Socket socket = new Socket("localhost", port))
			{
				break;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
		up = Files.createTempDirectory("up").toFile();
		down = Files.createTempDirectory("down").toFile();
		// The upload listener gets its own free port; host is left out, so the default localhost
		// applies.
		Files.writeString(Path.of("config.ini"), "port=" + port + "\nlisten=" + freePort()
				+ "\nupdir=" + up + "\ndowndir=" + down + "\n");
		MainApp.main(new String[0]);
	}
	
	@AfterClass
	public static void stopAll()
	{
		server.destroy();
	}
	
	@Before
	public void clean() throws Exception
	{
		for (File file : up.listFiles())
			file.delete();
		new File("upload.ini").delete();
		MainApp.window.areaLog.setText("");
	}
	
	@After
	public void offline() throws Exception
	{
		MainApp.offline();
		MainApp.tasks.close();
	}
	
	static void write(String name, byte[] data) throws Exception
	{
		Files.write(new File(up, name).toPath(), data);
	}
	
	// The names that another client finds on the server.
	static List<String> shared() throws Exception
	{
		ClientManager other = new ClientManager();
		// The pattern . finds any name with at least one character; the names are sorted below so
		// order on the server does not matter.
		other.search(".");
		other.close();
		List<String> names = new ArrayList<String>();
		for (FileItem item : MainApp.window.modelSearch.items)
			names.add(item.name);
		names.sort(null);
		return names;
	}
	
	@Test
	public void startReadsSettings()
	{
		assertTrue(MainApp.window.isVisible());
		assertEquals(port, MainApp.option.port);
		assertEquals(down.getPath(), MainApp.option.downdir);
	}
	
	@Test
	public void connectAnnouncesUploads() throws Exception
	{
		write("a.txt", "alpha".getBytes());
		MainApp.online();
		assertTrue(MainApp.window.areaLog.getText().contains("o サーバー接続"));
		assertFalse(MainApp.window.buttonOnline.isEnabled());
		assertEquals(List.of("a.txt"), shared());
	}
	
	@Test
	public void connectWithoutServerStaysOffline() throws Exception
	{
		// Nothing listens on a fresh free port, so connecting fails; the real port is restored
		// before the assertions so a failed check cannot leave it changed.
		MainApp.option.port = freePort();
		MainApp.online();
		MainApp.option.port = port;
		assertTrue(MainApp.window.areaLog.getText().contains("x サーバー接続"));
		assertTrue(MainApp.window.buttonOnline.isEnabled());
	}
	
	@Test
	public void updateAddsAndWithdraws() throws Exception
	{
		write("a.txt", "alpha".getBytes());
		// A folder is not shared, and the scan goes on past it.
		new File(up, "sub").mkdir();
		MainApp.online();
		write("b.txt", "beta".getBytes());
		new File(up, "a.txt").delete();
		MainApp.update();
		assertEquals(List.of("b.txt"), shared());
		assertFalse(MainApp.window.areaLog.getText().contains("x リスト更新"));
	}
	
	@Test
	public void searchFillsTable() throws Exception
	{
		write("a.txt", "alpha".getBytes());
		write("b.txt", "beta".getBytes());
		MainApp.online();
		// The server matches names with a regex find: a\\. matches only a.txt, and an empty
		// pattern matches every name.
		MainApp.search("a\\.");
		assertEquals(1, MainApp.window.modelSearch.getRowCount());
		assertEquals("a.txt", MainApp.window.modelSearch.getItem(0).name);
		MainApp.search("");
		assertEquals(2, MainApp.window.modelSearch.getRowCount());
	}
	
	@Test
	public void downloadFetchesFromPeer() throws Exception
	{
		// 200000 seeded bytes take three full 65536-byte reads and one of 3392.
		byte[] data = new byte[200000];
		new Random(1).nextBytes(data);
		write("a.bin", data);
		MainApp.online();
		MainApp.search("a.bin");
		FileItem item = MainApp.window.modelSearch.getItem(0);
		MainApp.download(item);
		MainApp.tasks.lastElement().join(5000);
		assertArrayEquals(data, Files.readAllBytes(new File(down, "a.bin").toPath()));
		// A hash that the peer does not share fails.
		item.hash = "0";
		MainApp.download(item);
		MainApp.tasks.lastElement().join(5000);
		assertTrue(MainApp.window.areaLog.getText().contains("x ダウンロード a.bin"));
	}
	
	@Test
	public void cancelStopsTask() throws Exception
	{
		try (ServerSocket peer = new ServerSocket(0))
		{
			peer.setSoTimeout(5000);
			// The item line form is name//size//hash//host//port; the peer here accepts but never
			// answers.
			MainApp.download(new FileItem("x.bin//10//0//localhost//" + peer.getLocalPort()));
			TaskAbstract task = MainApp.tasks.lastElement();
			try (Socket silent = peer.accept())
			{
				// The request has come: the task now waits for bytes that never come.
				silent.getInputStream().read();
				MainApp.cancel(task);
				task.join(5000);
				assertFalse(task.isAlive());
			}
			assertFalse(MainApp.tasks.contains(task));
		}
	}
	
	@Test
	public void disconnectSavesAndWithdraws() throws Exception
	{
		write("a.txt", "alpha".getBytes());
		MainApp.online();
		MainApp.search("");
		MainApp.offline();
		assertEquals(0, MainApp.window.modelSearch.getRowCount());
		// A second offline, as at exit, keeps the saved list.
		MainApp.offline();
		assertTrue(Files.readString(Path.of("upload.ini")).startsWith("a.txt//5//"));
		assertEquals(List.of(), shared());
	}
	
	@Test
	public void exitClosesTasksAndWritesSettings() throws Exception
	{
		// The task targets a port nothing listens on; tasks.close must still empty the list.
		MainApp.download(new FileItem("x.bin//1//0//localhost//" + freePort()));
		MainApp.tasks.close();
		assertTrue(MainApp.tasks.isEmpty());
		// Deleting config.ini first means the values read back come only from option.close.
		new File("config.ini").delete();
		MainApp.option.close();
		OptionManager read = new OptionManager("config.ini");
		assertEquals(port, read.port);
		assertEquals(MainApp.option.listen, read.listen);
		assertEquals(up.getPath(), read.updir);
	}
	
	@Test
	public void savedListIsMatchedByNameAndLineForm() throws Exception
	{
		// A name with a space and non-ASCII letters must survive parsing and toString unchanged.
		String line = "資料 1.txt//5//old//localhost//1";
		assertEquals(line, new FileItem(line).toString());
		write("資料 1.txt", "alpha".getBytes());
		// gone.txt has no file in the upload folder and must not be shared.
		Files.writeString(Path.of("upload.ini"), line + "\ngone.txt//1//x//localhost//1\n");
		MainApp.online();
		assertEquals(List.of("資料 1.txt"), shared());
		// Kept by name, not hashed again, and announced at this session's port.
		assertEquals("old", MainApp.window.modelSearch.getItem(0).hash);
		assertEquals(MainApp.option.listen, MainApp.window.modelSearch.getItem(0).port);
	}
}
