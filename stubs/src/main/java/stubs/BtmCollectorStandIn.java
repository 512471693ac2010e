package stubs;

import com.eg.jtm.MethodInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for a monitored Java web application with the transaction collector that runs inside
 * its JVM, answering the agent's pulls. The application serves HTTP on 127.0.0.1:&lt;app port&gt;:
 * a request waits ?sleep=&lt;ms&gt;, answers ?status=&lt;code&gt; (200), and with ?call=&lt;url&gt;
 * first makes that HTTP call itself. The collector times each request and its call. On
 * 127.0.0.1:&lt;BTM port&gt; it reads a pull (the props list "BTM", test, slow ms, stalled ms, ...
 * node, the thresholds kept until others are sent; then the thresholds by pattern) and answers with the transactions since the last pull,
 * by URL pattern (the first path segment: "/shop/*"): counts and times of all, slow, stalled,
 * error and healthy ones, their call trees, a summary; then the database table and status 200.
 * Usage: BtmCollectorStandIn &lt;app port&gt; &lt;BTM port&gt; (0: any free port)
 */
public class BtmCollectorStandIn
{
	private static final SimpleDateFormat TIME = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private final List transactions = new ArrayList();
	private HttpServer app;
	private ServerSocket collector;
	// the slow and stalled thresholds (ms) last sent, which the agent sends with its first pull only
	private double slow = 4000, stalled = 60000;

	public BtmCollectorStandIn(int appPort, int btmPort) throws Exception
	{
		app = HttpServer.create(new InetSocketAddress("127.0.0.1", appPort), 0);
		app.createContext("/", this::handle);
		app.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		app.start();
		collector = new ServerSocket(btmPort, 5, java.net.InetAddress.getByName("127.0.0.1"));
		Thread pulls = new Thread(this::answerPulls, "BtmCollectorStandIn");
		pulls.setDaemon(true);
		pulls.start();
	}

	public int appPort()
	{
		return app.getAddress().getPort();
	}

	public int btmPort()
	{
		return collector.getLocalPort();
	}

	public void stop() throws Exception
	{
		app.stop(0);
		collector.close();
	}

	private static Map query(String query)
	{
		Map params = new HashMap();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.indexOf('=') > 0)
					params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return params;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException
	{
		long start = System.currentTimeMillis();
		Map params = query(exchange.getRequestURI().getRawQuery());
		int status = params.containsKey("status") ? Integer.parseInt((String) params.get("status")) : 200;
		MethodInfo call = null;
		if (params.containsKey("call"))
		{
			String target = java.net.URLDecoder.decode((String) params.get("call"), "UTF-8");
			long callStart = System.currentTimeMillis();
			int callStatus;
			try
			{
				HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
				callStatus = con.getResponseCode();
				try (InputStream in = callStatus < 400 ? con.getInputStream() : con.getErrorStream())
				{
					if (in != null)
						in.readAllBytes();
				}
			}
			catch (Exception e)
			{
				callStatus = -1;
			}
			call = new MethodInfo(2, "HTTP", "java/net/HttpURLConnection", "getResponseCode", "()I", System.currentTimeMillis() - callStart, null, null);
			call.getProperties().put("EXTURL", target);
			call.getProperties().put("METHOD", "GET");
			call.getProperties().put("RM", String.valueOf(callStatus));
		}
		if (params.containsKey("sleep"))
		{
			try
			{
				Thread.sleep(Long.parseLong((String) params.get("sleep")));
			}
			catch (InterruptedException e)
			{
			}
		}
		byte[] body = ("status " + status).getBytes();
		FileHttpServer.reply(exchange, status, body);
		String path = exchange.getRequestURI().getPath();
		String time;
		synchronized (TIME)
		{
			time = TIME.format(new java.util.Date(start));
		}
		MethodInfo root = new MethodInfo(1, "WEB", "stubs/BtmCollectorStandIn", "handle", "(Lcom/sun/net/httpserver/HttpExchange;)V",
				System.currentTimeMillis() - start, UUID.randomUUID() + "#~#0", path + " @ " + time);
		Map props = root.getProperties();
		HashMap children = new HashMap();
		if (call != null)
		{
			root.getChildMinfos().add(Long.valueOf(call.getId()));
			children.put(Long.valueOf(call.getId()), call);
		}
		props.put("CHILD_MAP", children);
		props.put("CONTEXT", pattern(path).replace("/*", ""));
		props.put("remoteHost", exchange.getRemoteAddress().getAddress().getHostAddress());
		props.put("QUERYSTRING", exchange.getRequestURI().getRawQuery() == null ? "-" : exchange.getRequestURI().getRawQuery());
		props.put("SESSIONID", "-");
		props.put("THREAD", Thread.currentThread().getName());
		props.put("METHODTYPE", exchange.getRequestMethod());
		props.put("STATUS", Integer.valueOf(status));
		props.put("isErrorURL", Boolean.valueOf(status >= 400));
		Hashtable headers = new Hashtable();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
			headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		props.put("HEADERS", headers);
		props.put("REFERER", headers.containsKey("referer") ? headers.get("referer") : "-");
		synchronized (transactions)
		{
			transactions.add(root);
		}
	}

	private static String pattern(String path)
	{
		String[] segments = path.split("/");
		return segments.length > 1 ? "/" + segments[1] + "/*" : "/*";
	}

	private static double limit(ArrayList props, int index, double otherwise)
	{
		try
		{
			return Double.parseDouble(((String) props.get(index)).trim());
		}
		catch (Exception e)
		{
			return otherwise;
		}
	}

	private static void count(ArrayList data, int position, double time)
	{
		data.set(position, Double.valueOf((Double) data.get(position) + 1));
		data.set(position + 1, Double.valueOf((Double) data.get(position + 1) + time));
	}

	private static ArrayList zeros()
	{
		ArrayList data = new ArrayList();
		for (int i = 0; i < 18; i++)
			data.add(Double.valueOf(0));
		return data;
	}

	private void answerPulls()
	{
		while (!collector.isClosed())
		{
			try (Socket agent = collector.accept())
			{
				ObjectInputStream in = new ObjectInputStream(agent.getInputStream());
				ArrayList props = (ArrayList) in.readObject();
				in.readObject();
				slow = limit(props, 2, slow);
				stalled = limit(props, 3, stalled);
				List taken;
				synchronized (transactions)
				{
					taken = new ArrayList(transactions);
					transactions.clear();
				}
				Hashtable source = new Hashtable();
				ArrayList summary = zeros();
				for (Iterator it = taken.iterator(); it.hasNext();)
				{
					MethodInfo root = (MethodInfo) it.next();
					String pattern = pattern(root.getRawURL().split(" @ ")[0]);
					Hashtable tab = (Hashtable) source.get(pattern);
					if (tab == null)
					{
						tab = new Hashtable();
						tab.put("patternData", zeros());
						for (String list : new String[] { "SlowURLLists", "StalledURLLists", "ErrorURLLists", "AllURLLists" })
							tab.put(list, new ArrayList());
						source.put(pattern, tab);
					}
					double time = root.getExecutionTime();
					root.getProperties().put("SlowLimit", Double.valueOf(slow));
					root.getProperties().put("StalledLimit", Double.valueOf(stalled));
					int kind; // position of its kind in the pattern data: slow 2, stalled 4, error 6, healthy 8
					String list;
					if (((Integer) root.getProperties().get("STATUS")).intValue() >= 400)
					{
						kind = 6;
						list = "ErrorURLLists";
					}
					else if (time >= stalled)
					{
						kind = 4;
						list = "StalledURLLists";
					}
					else if (time >= slow)
					{
						kind = 2;
						list = "SlowURLLists";
					}
					else
					{
						kind = 8;
						list = "AllURLLists";
					}
					for (ArrayList data : new ArrayList[] { (ArrayList) tab.get("patternData"), summary })
					{
						count(data, 0, time);
						count(data, kind, time);
					}
					((ArrayList) tab.get(list)).add(root);
				}
				Hashtable summaryTab = new Hashtable();
				summaryTab.put("SUMMARY_PATTERN", summary);
				source.put("SUMMARY_PATTERN", summaryTab);
				Hashtable database = new Hashtable();
				database.put("SESSION_USER_KEY", new HashMap());
				database.put("cpuTimeNotSupported", "true");
				database.put("blockedWaitedTimeNotSupported", "true");
				database.put("TimeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
				database.put("CustomPC", new Hashtable());
				ObjectOutputStream out = new ObjectOutputStream(agent.getOutputStream());
				out.writeObject(source);
				out.writeObject(database);
				out.writeObject(Integer.valueOf(200));
				out.flush();
			}
			catch (Exception e)
			{
				if (!collector.isClosed())
					e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		new BtmCollectorStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
	}
}
