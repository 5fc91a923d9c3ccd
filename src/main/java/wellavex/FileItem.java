/*
 * Describes one shared file, built either from a local file or from a line received from the
 * server or read from the list file. For a local file, the contents are hashed with MD5 and the
 * item is stamped with this client's host and listen port. toString writes the same five
 * "//"-separated fields that the String constructor parses. Equality and hashCode compare only the
 * content hash, so copies with different names or hosts count as equal.
 */
package wellavex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileItem
{
	String name;
	String hash;
	String host;
	long size;
	int port;
	
	public FileItem(File file)
	{
		name = file.getName();
		size = file.length();
		hash = getDigest(file);
		host = MainApp.client.host;
		port = MainApp.client.listen;
	}
	
	public FileItem(String info)
	{
		// Example: "a.txt//12//9e1f//host//5000" gives name a.txt, size 12, hash 9e1f, host host
		// and port 5000. A line with fewer than five fields throws ArrayIndexOutOfBoundsException.
		String[] array = info.split("//", 5);
		name = array[0];
		size = Long.parseLong(array[1]);
		hash = array[2];
		host = array[3];
		port = Integer.parseInt(array[4]);
	}

	private String getDigest(File file)
	{   
		FileInputStream ifstream = null;
	    MessageDigest digest = null;
	    byte[] buf = new byte[65536];
	    long len = 0;
	    // remain caps reading at the length reported up front. The loop ends when that many bytes
	    // are read or read returns -1 at end of stream.
	    long remain = file.length();

	    try
	    {
	        // 入力元
	    	ifstream = new FileInputStream(file.getPath());
	    	// digestを作成
	    	digest = MessageDigest.getInstance("MD5");
	    	// ダイジェストを計算する
	    	while (remain > 0 && (len = ifstream.read(buf, 0, buf.length)) >= 0)
	    	{
	    		remain -= len;
	    		digest.update(buf, 0, (int)len);
	    	}
	    }
	    catch (Exception e)
	    {
	    }
	    finally
	    {
	    	try
	    	{
	    		if (ifstream != null)
					ifstream.close();
	    	}
	    	catch (IOException e)
	    	{}
	    }

	    // ハッシュ値を取得
	    buf = digest.digest();
	    StringBuffer strbuf = new StringBuffer();
	    String str = "";
	    // The & 0xFF step turns a negative byte such as -1 into 255, which prints as "ff". A byte
	    // such as 0x0A prints as "a" and gets a leading zero, so each of the 16 MD5 bytes gives
	    // exactly two hex characters.
	    for (int i = 0; i < buf.length; i++)
	    {
	        str = Integer.toHexString(buf[i] & 0xFF);
	        if (str.length() == 1)
	            strbuf.append("0");

	        strbuf.append(str);
	    }
		
	    return strbuf.toString();
	}
	
	public int hashCode()
	{
		return hash.hashCode();
	}
	
	public boolean equals(Object obj)
	{
		if (getClass() != obj.getClass())
			return false;
		FileItem tmp = (FileItem)obj;
		return hash.equals(tmp.hash);
	}
	
	public String toString()
	{
		return name + "//" + size + "//" + hash + "//" + host + "//" + port;
	}
}
