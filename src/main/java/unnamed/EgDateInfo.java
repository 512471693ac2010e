package unnamed;

/**
 * The code names com.eg.EgDateInfo both by its full name and by its simple name in this
 * package.
 */
public class EgDateInfo extends com.eg.EgDateInfo
{
}
