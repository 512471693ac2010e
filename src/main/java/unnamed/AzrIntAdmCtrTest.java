/*
 * Adds nothing to HttpTest; the constructor only hands the arguments to it.
 */
package unnamed;

public class AzrIntAdmCtrTest extends HttpTest{

	public AzrIntAdmCtrTest(String[] args){
		super(args);
    }
}
