package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A test whose measures a user defines: a script or a query gives the values, and each measure
 * is processed by its method. The parameter "methods" lists them, comma separated, one per
 * measure: "value" (as read; the default), "delta" (the change since the last poll) or "rate"
 * (that change per second). A delta or rate needs the previous poll of its row: until then it is
 * -5, not available. With "configtest" true the values are text; "descriptorbased" true then says
 * that the first field of a row is its descriptor.
 */
public abstract class EgSmartTest extends GenericTest
{
	public boolean isDescriptorBased = false;
	protected String sid = null;
	private String[] methods = new String[0];
	// the last values of each row, with the time they were read
	private Hashtable lastValues = new Hashtable();

	public EgSmartTest(String[] args)
	{
		super(args);
		// Only "true", in any case, turns a flag on. An absent parameter gives false.
		isConfigTest = "true".equalsIgnoreCase(getValueForParam("configtest"));
		isDescriptorBased = "true".equalsIgnoreCase(getValueForParam("descriptorbased"));
	}

	protected boolean loadMethods()
	{
		// measureCount must be set before this is called.
		if (measureCount <= 0)
		{
			setErrorMessage("Measure count not defined");
			return false;
		}
		String list = getValueForParam("methods");
		StringTokenizer st = new StringTokenizer(list == null ? "" : list, ",");
		methods = new String[measureCount];
		for (int i = 0; i < measureCount; i++)
		{
			// Missing entries default to "value", and entries beyond measureCount are ignored. "
			// Delta ,RATE" gives ["delta", "rate", "value", ...].
			methods[i] = st.hasMoreTokens() ? st.nextToken().trim().toLowerCase() : "value";
			if (!methods[i].equals("value") && !methods[i].equals("delta") && !methods[i].equals("rate"))
			{
				setErrorMessage("Unknown method " + methods[i]);
				return false;
			}
		}
		return true;
	}

	protected String getQuery()
	{
		String query = getValueForParam("query");
		return query == null ? "" : query;
	}

	protected boolean getOs(Hashtable params)
	{
		if (params.get("os") == null)
		{
			setErrorMessage("OS not defined");
			return false;
		}
		return true;
	}

	protected void setSid(String sid)
	{
		this.sid = sid;
	}

	protected ArrayList processMeasures(ArrayList values)
	{
		return processMeasures("", values);
	}

	protected ArrayList processMeasures(String descriptor, ArrayList values)
	{
		long now = System.currentTimeMillis();
		// processMeasures(values) keeps its history under the empty descriptor, and each
		// descriptor has its own.
		Object[] last = (Object[]) lastValues.get(descriptor);
		// The raw values are stored before processing, so the next poll compares against what was
		// read, not against the deltas.
		lastValues.put(descriptor, new Object[] { new Long(now), values });
		ArrayList processed = new ArrayList();
		for (int i = 0; i < values.size(); i++)
		{
			String method = i < methods.length ? methods[i] : "value";
			if (method.equals("value"))
			{
				processed.add(values.get(i));
				continue;
			}
			if (last == null)
			{
				// On a row's first poll, a delta or rate is -5 (not available).
				processed.add(new Double(-5));
				continue;
			}
			// A delta or rate column must hold a Double in this poll and in the last one, at the
			// same index.
			double change = ((Double) values.get(i)).doubleValue() - ((Double) ((ArrayList) last[1]).get(i)).doubleValue();
			if (method.equals("rate"))
				change = change * 1000 / Math.max(1, now - ((Long) last[0]).longValue());
			processed.add(new Double(change));
		}
		return processed;
	}
}
