package unnamed;

/**
 * The code names com.eg.EgCrypt both by its full name and by its simple name in this package.
 */
public class EgCrypt extends com.eg.EgCrypt
{
}
