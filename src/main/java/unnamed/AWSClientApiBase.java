package unnamed;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.workspaces.AmazonWorkspaces;
import com.amazonaws.services.workspaces.AmazonWorkspacesClientBuilder;
import com.amazonaws.services.workspaces.model.DescribeWorkspacesRequest;
import com.amazonaws.services.workspaces.model.DescribeWorkspacesResult;
import com.amazonaws.services.workspaces.model.Workspace;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads an AWS account for the cloud tests: its WorkSpaces, grouped by directory, and the
 * CloudWatch statistics of one resource.
 */
public class AWSClientApiBase
{
	private AWSCloudInfo cInfo;
	private Hashtable serviceData = new Hashtable();

	public AWSClientApiBase(AWSCloudInfo cInfo)
	{
		this.cInfo = cInfo;
	}

	private <T extends AwsClientBuilder<T, ?>> T configure(T builder)
	{
		builder.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(cInfo.accessKey, EgCrypt.decrypt(cInfo.secretKey))));
		// When this property is set, the client goes to that endpoint and the region is used only
		// for signing.
		String endpoint = System.getProperty("eg.aws.endpoint");
		if (endpoint != null)
			builder.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, cInfo.region));
		else
			builder.withRegion(cInfo.region);
		return builder;
	}

	/**
	 * The account's WorkSpaces.
	 */
	public List<Workspace> getWorkspaces()
	{
		AmazonWorkspaces client = configure(AmazonWorkspacesClientBuilder.standard()).build();
		List<Workspace> workspaces = new ArrayList<Workspace>();
		String next = null;
		do
		{
			DescribeWorkspacesResult page = client.describeWorkspaces(new DescribeWorkspacesRequest().withNextToken(next));
			workspaces.addAll(page.getWorkspaces());
			// Keeps requesting pages until the result carries no next token.
			next = page.getNextToken();
		}
		while (next != null);
		return workspaces;
	}

	/**
	 * The latest statistic (Sum, Average, ...) of a metric of one resource over the last
	 * seconds, or null when CloudWatch has none.
	 */
	public Double getMetric(String namespace, String metric, String dimension, String resource, String statistic, int seconds)
	{
		AmazonCloudWatch client = configure(AmazonCloudWatchClientBuilder.standard()).build();
		Date end = new Date();
		// The window is the last `seconds` before now, and seconds * 1000L is long arithmetic so
		// large windows don't overflow int. The period is never under 60 seconds, so one window of
		// 300 gives a single 300-second datapoint, while a window of 30 still asks for a 60-second
		// period.
		List<Datapoint> points = client.getMetricStatistics(new GetMetricStatisticsRequest().withNamespace(namespace).withMetricName(metric)
				.withDimensions(new Dimension().withName(dimension).withValue(resource)).withStartTime(new Date(end.getTime() - seconds * 1000L))
				.withEndTime(end).withPeriod(Math.max(60, seconds)).withStatistics(statistic)).getDatapoints();
		Datapoint latest = null;
		// The datapoints are taken in no assumed order; the one with the newest timestamp wins.
		for (Datapoint point : points)
			if (latest == null || point.getTimestamp().after(latest.getTimestamp()))
				latest = point;
		if (latest == null)
			return null;
		// Any statistic other than Average, Maximum or Minimum reads the Sum field.
		return statistic.equals("Average") ? latest.getAverage() : statistic.equals("Maximum") ? latest.getMaximum()
				: statistic.equals("Minimum") ? latest.getMinimum() : latest.getSum();
	}

	/**
	 * Reads the WorkSpaces' details for getServiceData; false when the account could not be read.
	 */
	public boolean getPerformanceData()
	{
		try
		{
			Hashtable byDirectory = new Hashtable();
			for (Workspace w : getWorkspaces())
			{
				Hashtable details = new Hashtable();
				String[][] fields = { { "UserName", w.getUserName() }, { "ComputerName", w.getComputerName() }, { "State", w.getState() },
						{ "BundleId", w.getBundleId() }, { "IpAddress", w.getIpAddress() } };
				for (String[] field : fields)
					details.put(field[0], field[1] == null ? "-" : field[1]);
				Hashtable group = (Hashtable) byDirectory.get(w.getDirectoryId());
				if (group == null)
					byDirectory.put(w.getDirectoryId(), group = new Hashtable());
				group.put(w.getWorkspaceId(), details);
			}
			// The map is swapped in only after every page has been read, so a failure leaves the
			// previous data in place.
			serviceData = byDirectory;
			return true;
		}
		catch (Exception e)
		{
			System.err.println("[AWSClientApiBase] WorkSpaces of the account: " + e);
			return false;
		}
	}

	/**
	 * {directory: {WorkSpace id: {UserName, ComputerName, State, BundleId, IpAddress}}} as the
	 * last getPerformanceData read it, for the service the key names.
	 */
	public Hashtable getServiceData(String serviceKey)
	{
		return serviceData;
	}
}
