package unnamed;

/**
 * A guest of a virtual server host, for the requests of VmRequestThread; isRC marks guests whose
 * agent answers in the RC form.
 */
public class VsGuest
{
	/**
	 * Defaults to false, so a guest uses the non-RC form unless this is set.
	 */
	public boolean isRC = false;
}
