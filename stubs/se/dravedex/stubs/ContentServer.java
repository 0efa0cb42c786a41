// Stand-in for the app's content server, which can't be had: serves the files of stubs/content at http://localhost:8080/.
package se.dravedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Static file server for the folder stubs/content (relative to the working directory); 404 for
 * anything else.
 */
public class ContentServer 
{
	private static HttpServer sm_server;
	
	public static synchronized void start() throws IOException
	{
		if(sm_server != null)
			return;
		
		final File root = new File("stubs/content").getCanonicalFile();
		sm_server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		sm_server.createContext("/", new HttpHandler() 
		{
			public void handle(HttpExchange exchange) throws IOException 
			{
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean found = file.isFile() && file.getParentFile().equals(root);
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		sm_server.start();
	}
	
	public static void main(String[] args) throws IOException
	{
		start();
	}
}
