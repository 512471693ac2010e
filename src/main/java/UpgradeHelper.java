/**
 * The hooks the agent installer calls on a package's upgrade helper: once before the files are
 * copied, around each file it replaces (the path relative to the install folder), and once at
 * the end.
 */
public interface UpgradeHelper {

	public void preInstallProcessing();

	public void filePreProcessing(String file);

	/**
	 * Called after the file at that path has been replaced.
	 */
	public void filePostProcessing(String file);

	public void postInstallProcessing();
}
