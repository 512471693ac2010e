package unnamed;

import java.util.ArrayList;

/**
 * How an AWS test reaches its account: the access key, the secret key and the region, and the
 * CloudWatch log groups of its WorkSpaces. The system property eg.aws.endpoint, when set, sends
 * the requests to that endpoint instead of AWS's own.
 */
public class AWSCloudInfo
{
	public String accessKey;
	public String secretKey;
	public String region;
	public ArrayList logGroupsForWS = new ArrayList();

	public AWSCloudInfo(String accessKey, String secretKey, String region)
	{
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.region = region;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show here too.
	 */
	public void setLogGroupForWS(ArrayList logGroups)
	{
		logGroupsForWS = logGroups;
	}
}
