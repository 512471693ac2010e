package unnamed;

import java.util.Hashtable;

/**
 * The Hyper-V guests' details other tests publish, by the Hyper-V host's address.
 */
public class HypervGuestInfo
{
	/**
	 * Keyed by host address. HvGuestStatusTest casts each value to a Hashtable of VM details.
	 */
	public static Hashtable vmInfoHash = new Hashtable();
}
