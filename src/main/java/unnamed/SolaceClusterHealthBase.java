package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The base of the tests of a Solace router pair's health. It asks the router (the target, on
 * the SEMP port, as SolaceBridgesTest reaches it) for its redundancy and config-sync state, and
 * keeps, under the reporting name and "_Primary" or "_Backup", each node's [name, HA state, AD
 * state, config-sync state] in totalHash, and under "_Primary_DD" or "_Backup_DD" its detail
 * rows ([name, role, HA state, redundancy mode, config status, redundancy status], [AD state,
 * message-spool status], [config-sync state, last config-sync result]) in totalDDHash.
 */
public abstract class SolaceClusterHealthBase extends SolaceBridgesTest
{
	protected Hashtable totalHash = new Hashtable();
	protected Hashtable totalDDHash = new Hashtable();

	public SolaceClusterHealthBase(String[] args)
	{
		super(args);
	}

	private JSONObject show(String command, String element)
	{
		try
		{
			// For command "redundancy" this sends "<rpc><show><redundancy/></show></rpc>". An
			// empty reply returns null, as does any failure.
			String reply = getXMLOutput(urlStr, "<rpc><show><" + command + "/></show></rpc>");
			if (reply == null || reply.trim().length() == 0)
				return null;
			// The reply is converted to JSON text by org.json and parsed again with json-simple,
			// so the helpers receive json-simple objects.
			JSONObject json = (JSONObject) new JSONParser().parse(XML.toJSONObject(reply).toString());
			return getJSONObjectFromJSONObject(getShowJSONObject(json), element);
		}
		catch (Exception e)
		{
			putErrorMessageToLogfile("SEMP show " + command + " failed: " + e);
			return null;
		}
	}

	private static ArrayList nodes(JSONObject parent)
	{
		ArrayList nodes = new ArrayList();
		// "node" may hold one object or an array. Both become a list, and a null parent gives an
		// empty list.
		Object node = parent == null ? null : parent.get("node");
		if (node instanceof JSONArray)
			nodes.addAll((JSONArray) node);
		else if (node != null)
			nodes.add(node);
		return nodes;
	}

	public void collectMetrics()
	{
		// Tables are rebuilt on each poll so a node missing this time leaves no stale entry.
		totalHash = new Hashtable();
		totalDDHash = new Hashtable();
		JSONObject redundancy = show("redundancy", "redundancy");
		ArrayList sync = nodes(show("config-sync", "config-sync"));
		ArrayList nodes = nodes(redundancy);
		for (int i = 0; i < nodes.size(); i++)
		{
			JSONObject node = (JSONObject) nodes.get(i);
			String role = getValueFromJSONObject(node, "role");
			String name = getValueFromJSONObject(node, "router-name");
			JSONObject nodeSync = null;
			// If several sync entries share the name, the last one wins.
			for (int j = 0; j < sync.size(); j++)
				if (name.equals(getValueFromJSONObject((JSONObject) sync.get(j), "router-name")))
					nodeSync = (JSONObject) sync.get(j);
			ArrayList state = new ArrayList();
			state.add(name);
			state.add(getValueFromJSONObject(node, "ha-state"));
			state.add(getValueFromJSONObject(node, "ad-state"));
			// SolaceCluHealthTest reads this config-sync status as its assurance state.
			state.add(getValueFromJSONObject(nodeSync, "status"));
			ArrayList health = new ArrayList();
			health.add(name);
			health.add(role);
			health.add(getValueFromJSONObject(node, "ha-state"));
			health.add(getValueFromJSONObject(redundancy, "redundancy-mode"));
			health.add(getValueFromJSONObject(redundancy, "config-status"));
			health.add(getValueFromJSONObject(redundancy, "redundancy-status"));
			ArrayList spool = new ArrayList();
			spool.add(getValueFromJSONObject(node, "ad-state"));
			spool.add(getValueFromJSONObject(node, "message-spool-status"));
			ArrayList syncRow = new ArrayList();
			syncRow.add(getValueFromJSONObject(nodeSync, "status"));
			syncRow.add(getValueFromJSONObject(nodeSync, "last-result"));
			ArrayList details = new ArrayList();
			details.add(health);
			details.add(spool);
			details.add(syncRow);
			// A null role throws here.
			String key = reportingName + (role.equalsIgnoreCase("Primary") ? "_Primary" : "_Backup");
			totalHash.put(key, state);
			totalDDHash.put(key + "_DD", details);
		}
	}
}
