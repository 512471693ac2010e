package unnamed;

/**
 * The code names com.eg.EgInstallInfo both by its full name and by its simple name in this package.
 */
public class EgInstallInfo extends com.eg.EgInstallInfo
{
}
