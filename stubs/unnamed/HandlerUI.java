/*
 * Stand-in for the third-party start-up handler (splash/ad library, not served). It shows no
 * splash and no ad: it hands control straight to the MIDlet's startPoint().
 */
package unnamed;

public class HandlerUI {
	public HandlerUI(HandlerUIIFace midlet) {
		midlet.startPoint();
	}
}
