package unnamed;

import com.amazonaws.services.workspaces.model.Workspace;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base of the tests that read an AWS account's CloudWatch metrics: the account's
 * AWS_Access_Key, AWS_Secret_Key (encrypted) and Region (us-east-1 by default).
 */
public class AWSEc2CloudBase extends GenericTest
{
	protected AWSCloudInfo cInfo;
	protected boolean fixedTestPeriod = false;
	private String namespace;
	private Hashtable metrics;
	private String dimension;

	public AWSEc2CloudBase(String[] args)
	{
		super(args);
		// Only a missing Region falls back to us-east-1. An empty value is passed on as given.
		String region = getValueForParam("Region");
		cInfo = new AWSCloudInfo(getValueForParam("AWS_Access_Key"), getValueForParam("AWS_Secret_Key"), region == null ? "us-east-1" : region);
	}

	/**
	 * The metrics the test reads: their CloudWatch namespace, the statistic of each metric, and
	 * the dimension that names the resource.
	 */
	public void setTestMetrics(String namespace, String service, Hashtable metrics, String dimension)
	{
		this.namespace = namespace;
		this.metrics = metrics;
		this.dimension = dimension;
	}

	/**
	 * {directory: {WorkSpace id: {metric: value}}} over the last measure period; null when the
	 * account could not be read.
	 */
	public Hashtable getAWSMonitor()
	{
		// setTestMetrics must run first. With metrics unset, the first WorkSpace throws and null
		// is returned.
		AWSClientApiBase api = new AWSClientApiBase(cInfo);
		Hashtable result = new Hashtable();
		try
		{
			for (Workspace w : api.getWorkspaces())
			{
				Hashtable values = new Hashtable();
				for (Enumeration names = metrics.keys(); names.hasMoreElements();)
				{
					String metric = (String) names.nextElement();
					// The period is passed in whole seconds, truncated: a measurePeriod of 300000
					// gives 300.
					Double value = api.getMetric(namespace, metric, dimension, w.getWorkspaceId(), (String) metrics.get(metric),
							(int) (measurePeriod / 1000));
					// A metric with no data is left out rather than stored, since a Hashtable
					// cannot hold null values.
					if (value != null)
						values.put(metric, value);
				}
				// The first WorkSpace of a directory creates that directory's table.
				Hashtable group = (Hashtable) result.get(w.getDirectoryId());
				if (group == null)
					result.put(w.getDirectoryId(), group = new Hashtable());
				group.put(w.getWorkspaceId(), values);
			}
			return result;
		}
		catch (Exception e)
		{
			// Any failure discards the WorkSpaces already read, so the caller gets null rather
			// than a partial table.
			logToErrorFile("ERROR", entity, "AWS metrics of " + reportingName + ": " + e);
			return null;
		}
	}
}
