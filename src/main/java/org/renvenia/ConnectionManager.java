/*
 * Performs one HTTP exchange with a service script on a background thread and hands the reply, or
 * a coded error string, to a subclass. run reads the stored cookie and calls connect. Its finally
 * block marks the send finished, records in storage whether a proxy redirect was seen, and passes
 * the result through handleReply to checkAnswer. connect makes up to three attempts, choosing POST
 * or GET and optionally probing a fixed dummy page first. Across attempts it keeps the cookie, the
 * redirect flag and the byte counters in instance fields, and updateConnectionStatus shows them
 * after each step.
 */
package org.renvenia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class ConnectionManager implements Runnable {

	/**
	 * Set by a 302 reply and cleared only by a 200, so it carries over failed attempts; it drives
	 * the loop's exit test and latches hasbeenredirected in updateConnectionStatus.
	 */
	private boolean redirected = false;
	private byte[] datas;
	private HttpConnection connection;
	private DataInputStream inputStream;
	private OutputStream outputStream;
	private String datastring;
	private String address;
	/**
	 * Set in run's finally block whatever the outcome; read through isSendFinished.
	 */
	private boolean sendFinished;
	protected boolean hasbeenredirected;
	protected String cookie;
	/**
	 * Running totals over all attempts, shown as progress: sent adds string lengths of address and
	 * request data, received adds reply byte counts and Location lengths.
	 */
	protected int sent = 0;
	protected int received = 0;

	/**
	 * Requested by GET on the first attempt when intelligentRedir is set, before the script
	 * address itself.
	 */
	protected static final String DUMMYPAGE = "http://www.portal.example/pub/empty.htm";

	protected boolean intelligentRedir;

	public static final int PROGRESS_STATUS = 0;
	public static final int PROGRESS_BYTEIN = 1;
	public static final int PROGRESS_BYTEOUT = 2;

	public ConnectionManager(String datastring, String address) {
		// The suffix is appended once here, so it goes into both the POST body and the GET query.
		this.datastring = datastring + "&spv=2.0&lang=it";
		this.address = address;

		hasbeenredirected = false;
		sendFinished = false;
		// True only when storage recorded a proxy redirect earlier and the caller's data does not
		// start with "ic=".
		intelligentRedir = ((goText.storage.getHasProxyRedirect() == 1) && datastring
				.indexOf("ic=") != 0);

	}

	public void run() {
		// The stored cookie seeds the first request; connect may replace it with one taken from a
		// reply.
		cookie = getStoredCookie();
		String res = "";
		byte[] res_b = null;

		try {
			res_b = connect();
		} catch (GPRSException ge) {
			// Failures become a <num>/<txt> string: -1 for GPRSException, -2 for ServiceException,
			// -3 for anything else; the return still runs the finally block, which delivers this
			// string.
			res = "<num>-1</num><txt>" + ge.getMessage() + "</txt>";
			return;
		} catch (ServiceException se) {
			res = "<num>-2</num><txt>" + se.getMessage() + "</txt>";
			return;
		} catch (Exception e) {
			res = "<num>-3</num><txt>" + e.getMessage() + "</txt>";
			return;
		} finally {

			sendFinished = true;
			
			updateConnectionStatus("terminato");

			// Storage gets 1 if any attempt was redirected, 0 only on the application's first
			// connection, and is left as it was otherwise.
			if (hasbeenredirected)
				goText.storage.setHasProxyRedirect(1);
			else if (goText.isfirstconnection)
				goText.storage.setHasProxyRedirect(0);
			goText.isfirstconnection = false;
			// On success res is empty and res_b holds the reply; on failure res_b is null.
			handleReply(res_b, res);
		}
	}

	/**
	 * A non-null byte reply wins over the error string and is decoded with the platform's default
	 * charset.
	 */
	protected void handleReply(byte[] res_b, String res) {
		if (res_b != null)
			res = new String(res_b);
		checkAnswer(res);
	}

	/**
	 * Returns the body of the last 200 reply, or null if none arrived; throws only the last
	 * attempt's failure, since each attempt resets it.
	 */
	private byte[] connect() throws Exception {
		datas = null;
		String buffer = "";
		String script_address = address;

		setProgressText("in corso\n", PROGRESS_STATUS);
		int send;
		Throwable failure = null;
		for (send = 0; send < 3; ++send) {
			try {
				failure = null;
				connection = null;
				inputStream = null;
				outputStream = null;

				updateConnectionStatus("in corso");

				// With intelligentRedir the first attempt targets the dummy page and later ones
				// the script; otherwise address keeps whatever the previous attempt left.
				if (intelligentRedir && send == 0)
					address = DUMMYPAGE;
				else if (intelligentRedir && send > 0) {
					address = script_address;
				}

				boolean doPost = false;

				// POST is used only when connection method 1 is not selected and the target is
				// under the script address; other targets go by GET.
				if (goText.storage.getConnectionMethod() != 1
						&& address.startsWith(script_address)) {
					doPost = true;
				}

				if (doPost) {
					byte[] data = datastring.getBytes();

					try {

						goText.log("POST (" + send + "): " + address);

						connection = (HttpConnection) Connector.open(address,
								Connector.READ_WRITE);
						connection.setRequestMethod(HttpConnection.POST);

						if (cookie != null && cookie.length() > 0) {
							connection.setRequestProperty("Cookie", cookie);
						}

						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						// Content-Length is the byte count of the body, while sent counts
						// characters.
						connection.setRequestProperty("Content-Length", String
								.valueOf(data.length));
						connection.setRequestProperty("Connection", "Close");
					} catch (SecurityException se) {
						// A SecurityException on opening means network access was refused; it
						// becomes a GPRSException asking the user to allow the connection.
						throw new GPRSException(
								this,
								"E' necessario acconsentire all'utilizzo della connessione GPRS per inviare un messaggio!");
					} catch (Exception e) {
						throw new GPRSException(this,
								"Starting connection error (POST): "
										+ e.toString());
					}

					updateConnectionStatus("in corso");

					try {
						outputStream = connection.openOutputStream();
						outputStream.write(data);

						sent += datastring.length() + address.length();
					} catch (Exception e) {
						throw new GPRSException(this,
								"Writing data error: " + e.toString());
					}
				} else {
					// Only the script gets the request data as a query string; the dummy page or
					// any other target is fetched bare.
					if (address.startsWith(script_address)) {
						address = address + "?" + datastring;
						sent += datastring.length();
					}

					sent += address.length();

					// Spaces and newlines are percent-encoded after sent is counted, so the
					// counter uses the unencoded length.
					address = TextUtil.replace(address, " ", "%20");
					address = TextUtil.replace(address, "\n", "%0A");

					try {
						goText.log("GET (" + send + "): " + address);

						connection = (HttpConnection) Connector.open(address);

						if (cookie != null && cookie.length() > 0) {
							connection.setRequestProperty("Cookie", cookie);
						}
						connection.setRequestProperty("Connection", "Close");
					} catch (SecurityException se) {
						throw new GPRSException(
								this,
								"E' necessario acconsentire all'utilizzo della connessione GPRS per inviare un messaggio!");
					} catch (Exception e) {
						throw new GPRSException(this,
								"Starting connection error (GET): "
										+ e.toString());
					}
				}

				updateConnectionStatus("in corso");
				try {
					int rc = connection.getResponseCode();
					goText.log("rc:" + rc);
					// The cookie comes from a reply header named "cookie"; its semicolons become
					// spaces and it is stored, otherwise the stored cookie is used for the next
					// attempt.
					cookie = connection.getHeaderField("cookie");
					goText.log("cookie:" + cookie);

					if (cookie != null && cookie.length() > 0) {
						cookie = cookie.replace(';', ' ').trim();
						setCookieToStore(cookie);
					} else if (cookie == null || cookie.length() == 0) {
						cookie = getStoredCookie();
					}

					if (rc == HttpConnection.HTTP_OK) {
						redirected = false;
						try {
							// getLength returns -1 when the reply has no length header, which
							// takes the read-until-end branch.
							int len = (int) connection.getLength();
							goText.log("len: " + len);

							if (len > 0) {
								inputStream = connection.openDataInputStream();
								datas = readBytes(inputStream, len);

							} else {
								inputStream = connection.openDataInputStream();
								int ch;
								buffer = "";

								// Each byte becomes one char of the buffer, which getBytes then
								// re-encodes.
								while ((ch = inputStream.read()) != -1) {
									buffer = buffer + (char) ch;
								}

								datas = buffer.getBytes();
							}
							received += datas.length;
						} catch (Exception ee) {
							throw new GPRSException(this,
									"Reading data error: " + ee.getMessage());
						}

					} else if (rc == HttpConnection.HTTP_MOVED_TEMP) {
						try {
							// The Location value is only logged, counted and compared in the exit
							// test; afterwards the loop replaces it with the dummy page or the
							// script address.
							address = connection.getHeaderField("Location");
							goText.log("Redirect address:" + address);
							received += address.length();
							redirected = true;
						} catch (Exception ee) {
							throw new GPRSException(this,
									"Reading data error: " + ee.getMessage());
						}

					} else if (rc == HttpConnection.HTTP_NOT_FOUND) {
						// 404 counts as a connection error (-1), while 500 and any other code
						// count as service errors (-2).
						throw new GPRSException(this,
								"L'indirizzo del servizio non è valido.");
					} else if (rc == HttpConnection.HTTP_INTERNAL_ERROR) {
						throw new ServiceException(
								this,
								"Il server è andato in errore nell'esecuzione del servizio. \n"
										+ "C'è un problema temporaneo sul server sms o su quello del servizio.");
					} else {
						throw new ServiceException(this,
								"Server Error. Response code: " + rc);
					}
				} catch (Exception e) {
					goText.log(e.toString());
					throw e;
				}
			} catch (Throwable e) {
				// Any throwable ends this attempt but not the loop; the streams and the connection
				// are still closed below.
				failure = e;
			}

			// Each resource is closed on its own with errors ignored, so one failed close does not
			// skip the others.
			updateConnectionStatus("chiusura");

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}

			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
			// Exit needs no redirect on this attempt, plus either the first attempt without
			// intelligentRedir or a later attempt whose address equals the script address. E.g.
			// intelligentRedir with POST: attempt 0 fetches the dummy page and stays in the loop;
			// attempt 1 posts to the unchanged script address, gets 200 and exits.
			if (!redirected && (!intelligentRedir || send != 0)
					&& (redirected || send <= 0 || address.compareTo(script_address) == 0)) {
				goText.log("No proxy, exiting loop");
				break;
			} else if (redirected && send == 0
					&& address.compareTo(DUMMYPAGE) != 0) {
				// A first-attempt 302 pointing elsewhere sends the next attempt to the dummy page;
				// every other case returns to the script address, and with intelligentRedir the
				// top of the loop reassigns address anyway.
				address = DUMMYPAGE;
			} else {
				address = script_address;
			}
		}
		// The last attempt's error goes on to run, which builds the error reply from it
		if (failure instanceof Exception)
			throw (Exception) failure;
		return datas;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 1024, e.g. len 2500 takes at least three reads
	 * (1024, 1024, 452); a stream that ends early raises EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n == -1)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Latches hasbeenredirected once any 302 was seen, then shows the status with a marker: (i)
	 * redirected with intelligentRedir, (i-) intelligentRedir without a redirect, (r) redirected
	 * without it, nothing otherwise, followed by both byte counters and a repaint.
	 */
	private void updateConnectionStatus(String status) {
		if (redirected)
			hasbeenredirected = true;

		String redirectStatus = "";
		if (hasbeenredirected && intelligentRedir)
			redirectStatus = " (i) ";
		else if (!hasbeenredirected && intelligentRedir)
			redirectStatus = " (i-) ";
		else if (hasbeenredirected && !intelligentRedir)
			redirectStatus = " (r) ";

		setProgressText(status + redirectStatus + "\n", PROGRESS_STATUS);
		setProgressText(sent + " b\n", PROGRESS_BYTEOUT);
		// Errors from showing the received count are ignored, so showScreen still runs.
		try{
			setProgressText(received + " b\n", PROGRESS_BYTEIN);
		}catch(Exception e){
			
		}
		showScreen();
	}

	protected abstract void showScreen();

	protected abstract void setProgressText(String text, int what);

	protected abstract void setCookieToStore(String cookie);

	protected abstract String getStoredCookie();

	protected abstract void checkAnswer(String res);

	protected boolean isSendFinished() {
		return sendFinished;
	}

	/**
	 * Signals a server-side failure (HTTP 500 or an unexpected code); run turns it into code -2.
	 */
	public static class ServiceException extends Exception {
		private final ConnectionManager owner;

		public ServiceException(ConnectionManager owner, String message) {
			super(message);
			this.owner = owner;
		}
	}

	/**
	 * Signals a connection-level failure (access refused, open, write or read error, HTTP 404);
	 * run turns it into code -1.
	 */
	public static class GPRSException extends Exception {
		private final ConnectionManager owner;

		public GPRSException(ConnectionManager owner, String message) {
			super(message);
			this.owner = owner;
		}
	}
}
