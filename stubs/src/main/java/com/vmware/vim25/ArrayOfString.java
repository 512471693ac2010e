package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfString (stand-in).
 */
public class ArrayOfString
{
	protected List<String> string = new ArrayList<String>();

	public List<String> getString()
	{
		return string;
	}
}
