package netapp.manage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the element class of NetApp's ONTAPI client library (not served by Maven
 * Central), with the members the project calls: an XML element with a name, text content and
 * child elements.
 */
public class NaElement
{
	private String name;
	private String content;
	private List children = new ArrayList();

	public NaElement(String name)
	{
		this(name, null);
	}

	public NaElement(String name, String content)
	{
		this.name = name;
		this.content = content;
	}

	public String getName()
	{
		return name;
	}

	public String getContent()
	{
		return content;
	}

	public void addChildElem(NaElement child)
	{
		children.add(child);
	}

	public void addNewChild(String childName, String childContent)
	{
		addChildElem(new NaElement(childName, childContent));
	}

	public List getChildren()
	{
		return children;
	}

	public NaElement getChildByName(String childName)
	{
		for (int i = 0; i < children.size(); i++)
			if (((NaElement) children.get(i)).name.equals(childName))
				return (NaElement) children.get(i);
		return null;
	}

	public String getChildContent(String childName)
	{
		NaElement child = getChildByName(childName);
		return child == null ? null : child.content;
	}

	public int getChildIntValue(String childName, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getChildContent(childName).trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public long getChildLongValue(String childName, long defaultValue)
	{
		try
		{
			return Long.parseLong(getChildContent(childName).trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	String toXml()
	{
		StringBuilder xml = new StringBuilder("<").append(name).append('>');
		if (content != null)
			xml.append(content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		for (int i = 0; i < children.size(); i++)
			xml.append(((NaElement) children.get(i)).toXml());
		return xml.append("</").append(name).append('>').toString();
	}

	static NaElement fromXml(org.w3c.dom.Element element)
	{
		NaElement result = new NaElement(element.getTagName());
		StringBuilder text = new StringBuilder();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof org.w3c.dom.Element)
				result.addChildElem(fromXml((org.w3c.dom.Element) n));
			else if (n.getNodeType() == org.w3c.dom.Node.TEXT_NODE || n.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
		if (result.children.isEmpty())
			result.content = text.toString();
		return result;
	}
}
