package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfUserSession (stand-in).
 */
public class ArrayOfUserSession
{
	protected List<UserSession> userSession = new ArrayList<UserSession>();

	public List<UserSession> getUserSession()
	{
		return userSession;
	}
}
