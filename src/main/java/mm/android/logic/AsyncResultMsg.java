/*
 * Defines distinct integer codes, from 100 to 106, that name the kinds of asynchronous results.
 */
package mm.android.logic;

public class AsyncResultMsg {

	public static final int INSTALL = 100;

	public static final int REGISTER = 101;
	public static final int PRIS = 102;
	public static final int UNLOCK = 103;
	public static final int OFFER = 104;
	public static final int PURCHASE = 105;
	public static final int CANCEL = 106;

}
