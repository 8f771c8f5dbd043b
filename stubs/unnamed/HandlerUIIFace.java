/*
 * Stand-in for the third-party start-up handler's callback interface (splash/ad library, not
 * served): the MIDlet implements it so the handler can hand control back.
 */
package unnamed;

public interface HandlerUIIFace {
	public void startPoint();
}
