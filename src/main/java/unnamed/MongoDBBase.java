package unnamed;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The base of the MongoDB tests. Parameters: dbName (the database the tests read, admin by
 * default), user and password (encrypted; without a user the server is reached without
 * credentials), and externalIP, externalPort, externalUser and externalPWD, the address and
 * credentials by which the replica set is reached from outside when they are given.
 */
public class MongoDBBase extends GenericTest
{
	/**
	 * Read once when the class loads and shared by every instance; MongoRepStatusTest joins the
	 * fields of its SwitchOverDD line with it.
	 */
	public static String fieldSep = new EgTesterInfo("agent").getDDSeparator1();
	protected String dbName;
	protected String externalIP;
	protected String externalPort;
	protected String externalUser;
	protected String externalPWD;
	private String user;
	private String password;
	private Hashtable data = null;

	public MongoDBBase(String[] args)
	{
		super(args);
		// An unset, blank, "none" or "null" dbName falls back to admin.
		dbName = given(getValueForParam("dbName")) ? getValueForParam("dbName") : "admin";
		user = getValueForParam("user");
		password = getValueForParam("password");
		externalIP = getValueForParam("externalIP");
		externalPort = getValueForParam("externalPort");
		externalUser = getValueForParam("externalUser");
		externalPWD = getValueForParam("externalPWD");
	}

	private static boolean given(String value)
	{
		// Blank text and the words "none" and "null", in any case, count as not given.
		return value != null && value.trim().length() > 0 && !value.equalsIgnoreCase("none") && !value.equalsIgnoreCase("null");
	}

	public String genURIString(String db, String host, String port)
	{
		return "mongodb://" + com.eg.IPV6Helper.getValidIPAddress(host) + ":" + port + "/" + db;
	}

	private MongoClient client(String uri, String clientUser, String clientPassword)
	{
		// Five seconds for server selection and for socket connect, so an unreachable server fails
		// the call within seconds.
		MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(new ConnectionString(uri))
				.applyToClusterSettings(b -> b.serverSelectionTimeout(5, TimeUnit.SECONDS))
				.applyToSocketSettings(b -> b.connectTimeout(5, TimeUnit.SECONDS));
		if (given(clientUser))
			settings.credential(MongoCredential.createCredential(clientUser, "admin", EgCrypt.decrypt(clientPassword).toCharArray()));
		return MongoClients.create(settings.build());
	}

	/**
	 * A client for the server at hostPort (named in uri), with the test's credentials.
	 */
	public MongoClient getDBClient(String hostPort, String uri)
	{
		return client(uri, user, password);
	}

	/**
	 * A client for one replica-set node, with the external credentials when they are given.
	 */
	public MongoClient getDBClientNew(String hostPort, String uri)
	{
		// The external password goes only with the external user; without one, the test's own user
		// and password are used.
		return given(externalUser) ? client(uri, externalUser, externalPWD) : client(uri, user, password);
	}

	/**
	 * The command's answer as JSON; admin commands such as replSetGetStatus go to the admin
	 * database. null when the command fails.
	 */
	public JSONObject executeDBCommand(MongoClient client, String db, String command)
	{
		try
		{
			// replSetGetStatus is sent to admin whatever db is passed.
			String target = command.equals("replSetGetStatus") ? "admin" : db;
			Document answer = client.getDatabase(target).runCommand(new Document(command, 1));
			// json-simple turns JSON numbers into Long or Double, which is what callers cast to.
			return (JSONObject) new JSONParser().parse(answer.toJson());
		}
		catch (Exception e)
		{
			printOutStackTrace(methodNameTemplate("executeDBCommand") + command + " failed on " + db, e);
			// null also covers a server that rejects the command, such as replSetGetStatus on a
			// server outside a replica set.
			return null;
		}
	}

	/**
	 * Reads the server's serverStatus for getData.
	 */
	public void collectMetrics()
	{
		// Replaced before the query, so after a failure getData returns an empty table, never the
		// previous run's values.
		data = new Hashtable();
		MongoClient client = null;
		try
		{
			client = getDBClient(targetHost + ":" + portNo, genURIString(dbName, targetHost, portNo));
			Document status = client.getDatabase(dbName).runCommand(new Document("serverStatus", 1));
			Hashtable stats = new Hashtable();
			// Missing fields are left out rather than stored, since Hashtable takes no null
			// values.
			if (status.get("version") != null)
				stats.put("version", String.valueOf(status.get("version")));
			if (status.get("storageEngine") instanceof Document)
				stats.put("storageEngine", String.valueOf(((Document) status.get("storageEngine")).get("name")));
			// Each list holds the sub-document's values as text in field order, without their
			// names, so readers depend on the server's field order.
			String[] lists = { "mem", "extra_info", "opcountersRepl" };
			for (int i = 0; i < lists.length; i++)
			{
				if (!(status.get(lists[i]) instanceof Document))
					continue;
				ArrayList values = new ArrayList();
				for (Iterator it = ((Document) status.get(lists[i])).values().iterator(); it.hasNext();)
					values.add(String.valueOf(it.next()));
				stats.put(lists[i], values);
			}
			Hashtable byDatabase = new Hashtable();
			byDatabase.put(dbName, stats);
			Hashtable byServer = new Hashtable();
			byServer.put(targetHost + ":" + portNo, byDatabase);
			data.put("serverStatus", byServer);
		}
		catch (Exception e)
		{
			printOutStackTrace(methodNameTemplate("collectMetrics") + " serverStatus failed on " + targetHost + ":" + portNo, e);
		}
		finally
		{
			// Closed on failure too, so no client outlives the call.
			if (client != null)
				client.close();
		}
	}

	/**
	 * {"serverStatus": {"host:port": {dbName: {version, storageEngine, mem, extra_info,
	 * opcountersRepl}}}}, the lists holding the sub-document's values in order.
	 */
	public Hashtable getData()
	{
		return data;
	}

	/**
	 * {"rsSetNodesHash": {set name: {member id: "host:port"}}} from replSetGetStatus; a server
	 * outside a replica set is the one node of the set "standalone".
	 */
	public Hashtable getClusterStatus(String db, String host, String port, String extIP, String extPort, String extUser, String extPwd)
	{
		boolean external = given(extIP);
		// Example: extIP e with no extPort and port 27017 gives "e:27017".
		String address = external ? extIP + ":" + (given(extPort) ? extPort : port) : host + ":" + port;
		Hashtable nodes = new Hashtable();
		Hashtable sets = new Hashtable();
		MongoClient client = null;
		try
		{
			// Unlike genURIString, the address goes into the URI as it is.
			String uri = "mongodb://" + address + "/" + db;
			// External credentials are used as passed; an extUser that is not given sends no
			// credential at all.
			client = external ? client(uri, extUser, extPwd) : getDBClient(address, uri);
			JSONObject status = executeDBCommand(client, db, "replSetGetStatus");
			if (status != null && status.get("members") instanceof JSONArray)
			{
				JSONArray members = (JSONArray) status.get("members");
				for (int i = 0; i < members.size(); i++)
				{
					JSONObject member = (JSONObject) members.get(i);
					// Ids and names are stored as text; a repeated _id keeps the last name.
					nodes.put(String.valueOf(member.get("_id")), String.valueOf(member.get("name")));
				}
				sets.put(String.valueOf(status.get("set")), nodes);
			}
			else
			{
				// A failed command or a reply without members gives node "0" at the address that
				// was connected to.
				nodes.put("0", address);
				sets.put("standalone", nodes);
			}
		}
		finally
		{
			if (client != null)
				client.close();
		}
		Hashtable result = new Hashtable();
		result.put("rsSetNodesHash", sets);
		return result;
	}

	/**
	 * A time in milliseconds, as text, in the agent's date format.
	 */
	public String dateFormat(String millis)
	{
		try
		{
			// Text that is not a whole number comes back unchanged, and null comes back as null.
			return new com.eg.EgDateInfo().egetDate(Long.parseLong(millis.trim()));
		}
		catch (Exception e)
		{
			return millis;
		}
	}
}
