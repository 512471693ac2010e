package unnamed;

import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * The base of the tests that read a device over SNMP. A test sets snmpPortNo, snmpVersion (v1 or
 * v2c) and community (by default 161, v1 and public) and walks a table column with
 * runSnmpCmdForOid, which leaves the rows in lhs (the index after the column's OID, such as
 * "7.1.0.0") and rhs (the value, as plain text or a decimal number).
 */
public class EgSnmpGenericTest extends GenericTest
{
	public String snmpPortNo = null;
	public String snmpVersion = null;
	public String community = null;
	public String[] lhs = new String[0];
	public String[] rhs = new String[0];

	public EgSnmpGenericTest(String[] args)
	{
		super(args);
	}

	private static boolean given(String value)
	{
		// The text "null" or "none", in any case, counts as not given, the same as null or blank.
		return value != null && value.trim().length() > 0 && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("none");
	}

	/**
	 * Walks the subtree of oid (GETNEXT with v1, GETBULK with v2c); false when the device gave no
	 * answer.
	 */
	public boolean runSnmpCmdForOid(String oid)
	{
		// The arrays are cleared first, so a failed walk leaves them empty rather than holding the
		// previous walk's rows.
		lhs = new String[0];
		rhs = new String[0];
		String version = given(snmpVersion) ? snmpVersion.trim().toLowerCase() : "v1";
		// Any version other than "v1" or "1" is treated as v2c.
		boolean v1 = version.equals("v1") || version.equals("1");
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(given(community) ? community : "public"));
		// The address has the form "udp:<targetHost>/<port>".
		target.setAddress(GenericAddress.parse("udp:" + targetHost + "/" + (given(snmpPortNo) ? snmpPortNo.trim() : "161")));
		target.setVersion(v1 ? SnmpConstants.version1 : SnmpConstants.version2c);
		// A 3000 ms timeout with one retry means an unanswered request takes about 6 s.
		target.setTimeout(3000);
		target.setRetries(1);
		// The oid is accepted with or without a leading dot.
		OID root = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
		Snmp snmp = null;
		try
		{
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
			TreeUtils walker = new TreeUtils(snmp, new DefaultPDUFactory(v1 ? PDU.GETNEXT : PDU.GETBULK));
			List<TreeEvent> events = walker.getSubtree(target, root);
			java.util.ArrayList<VariableBinding> rows = new java.util.ArrayList<VariableBinding>();
			for (TreeEvent event : events)
			{
				// An error before any row counts as no answer. An error after some rows is
				// ignored, and the rows read so far are kept.
				if (event.isError() && rows.isEmpty())
				{
					if (debug)
						System.out.println("[" + entity + "] walk of " + oid + " failed: " + event.getErrorMessage());
					return false;
				}
				if (event.getVariableBindings() != null)
					for (VariableBinding vb : event.getVariableBindings())
						if (vb != null && vb.getOid().startsWith(root) && !vb.getOid().equals(root))
							rows.add(vb);
			}
			lhs = new String[rows.size()];
			rhs = new String[rows.size()];
			for (int i = 0; i < rows.size(); i++)
			{
				VariableBinding vb = rows.get(i);
				lhs[i] = new OID(vb.getOid().getValue(), root.size(), vb.getOid().size() - root.size()).toDottedString();
				rhs[i] = text(vb.getVariable());
			}
			return true;
		}
		catch (Exception e)
		{
			logToErrorFile("Error", entity, "SNMP walk of " + oid + " on " + targetHost + " failed: " + e);
			return false;
		}
		finally
		{
			try
			{
				// The session is closed on every path. Errors from close are ignored so they
				// cannot replace the result.
				if (snmp != null)
					snmp.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	private static String text(Variable value)
	{
		// TimeTicks count hundredths of a second: handed on in milliseconds
		if (value instanceof org.snmp4j.smi.TimeTicks)
			return String.valueOf(((org.snmp4j.smi.TimeTicks) value).toMilliseconds());
		// TimeTicks is itself an UnsignedInteger32, which is why it has to be handled above.
		if (value instanceof org.snmp4j.smi.UnsignedInteger32
				|| value instanceof org.snmp4j.smi.Integer32 || value instanceof org.snmp4j.smi.Counter64)
			return value.toString().matches("-?\\d+") ? value.toString() : String.valueOf(value.toLong());
		return value.toString();
	}
}
