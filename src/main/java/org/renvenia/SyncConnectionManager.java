/*
 * Downloads account settings in one GET exchange on a background thread and writes them into the
 * stored service records. run reads the stored cookie and calls connect. Its finally block marks
 * the sync finished, shows any error text as the status and records whether a proxy redirect was
 * seen. connect makes up to three attempts, with the same dummy-page and redirect handling as the
 * single-request manager, sending a sync flag and the password. It then gunzips the reply and
 * splits it into account blocks, passing each block's <res> part through handleReply to
 * checkAnswer and copying up to three values into the matching ServiceRecord.
 */
package org.renvenia;

import com.tinyline.util.GZIPInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class SyncConnectionManager implements Runnable {

	private boolean redirected = false;
	private byte[] datas;
	private HttpConnection connection;
	private DataInputStream inputStream;
	private OutputStream outputStream;
	private String datastring;
	private String address;
	/**
	 * Sent percent-encoded in the query of every request to the script address.
	 */
	private String password;
	/**
	 * Set per account in connect; run uses a local variable of the same name for its error string.
	 */
	private String res;

	private boolean sendFinished;
	protected boolean hasbeenredirected;
	protected String cookie;
	protected int sent = 0;
	protected int received = 0;

	protected static final String DUMMYPAGE = "http://www.portal.example/pub/empty.htm";

	protected boolean intelligentRedir;

	public static final int PROGRESS_STATUS = 0;
	public static final int PROGRESS_BYTEIN = 1;
	public static final int PROGRESS_BYTEOUT = 2;

	public SyncConnectionManager(String datastring, String address, String password) {
		this.password=password;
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
		cookie = getStoredCookie();
		String res = "";
		int res_b = 0;

		try {
			res_b = connect();
		} catch (GPRSException ge) {
			// Failures become a <num>/<txt> string: -1 for GPRSException, -2 for ServiceException,
			// -3 for anything else; the finally block still runs and shows its txt part.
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
			// A failed sync shows its error in place of the status
			if (res.length() > 0)
				setProgressText(TextUtil.extractTag(res, "txt") + "\n", PROGRESS_STATUS);

			// Storage gets 1 if any attempt was redirected, 0 only on the application's first
			// connection, and is left as it was otherwise.
			if (hasbeenredirected)
				goText.storage.setHasProxyRedirect(1);
			else if (goText.isfirstconnection)
				goText.storage.setHasProxyRedirect(0);
			goText.isfirstconnection = false;
		}
	}

	/**
	 * Forwards one account's <res> fragment, its service path and its name to checkAnswer and
	 * returns checkAnswer's result; connect passes the last three arguments as empty strings.
	 */
	protected int handleReply(String res, String add,String nam,String user,String pass,String nick) {
		
		return checkAnswer(res, add, nam, user, pass, nick);
	}
	
	/**
	 * Splits on every occurrence of separator and keeps empty pieces, so the result has one more
	 * element than there are matches: split("a,b,", ",") gives "a", "b" and "".
	 */
	public  String[] split(String original,String separator){
	    Vector nodes=new Vector();
	    // Parse nodes into vector
	    int index=original.indexOf(separator);
	    while(index>=0){
	        nodes.addElement( original.substring(0,index) );
	        original=original.substring(index+separator.length());
	        index=original.indexOf(separator);
	    }
	    // Get the last node
	    nodes.addElement( original );

	    // Create split string array
	    String[] result = new String[ nodes.size() ];
	    if( nodes.size()>0 ){
	        for(int loop=0;loop<nodes.size(); loop++)
	        {
	            result[loop]=(String)nodes.elementAt( loop );
	          

	        }
	    }
	    return result;
	}

	/**
	 * Returns 0 once the reply is processed, or throws the last attempt's failure; if no 200 reply
	 * arrived, datas stays null and nothing is parsed or saved.
	 */
	private int connect() throws Exception {
		
		datas = null;
		String buffer = "";
		String script_address = address;

		// Keeps the script address before the loop rewrites address; the account paths are built
		// from it.
		String text=address;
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

				if (intelligentRedir && send == 0)
					address = DUMMYPAGE;
				else if (intelligentRedir && send > 0) {
					address = script_address;
				}

				// The sync query is added whenever the target is under the script address; sent
				// counts the password unencoded.
				if (address.startsWith(script_address)) {
					address = address + "?sincweb=1"+"&p="+TextUtil.encodeUrl(password);
					sent += ("sincweb=1"+"&p="+password).length();
				}

				sent += address.length();

				address = TextUtil.replace(address, " ", "%20");
				address = TextUtil.replace(address, "\n", "%0A");

				try {
					// The query carries the password, so it is left out of the log
					int query = address.indexOf("?sincweb=");
					goText.log("GET (" + send + "): "
							+ (query >= 0 ? address.substring(0, query) : address));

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
							// getLength returns -1 without a length header, which takes the
							// read-until-end branch.
							int len = (int) connection.getLength();
							goText.log("len: " + len);

							if (len > 0) {
								inputStream = connection.openDataInputStream();
								datas = readBytes(inputStream, len);

							} else {
								inputStream = connection.openDataInputStream();
								int ch;
								buffer = "";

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
							// test; the loop then replaces it with the dummy page or the script
							// address.
							address = connection.getHeaderField("Location");
							goText.log("Redirect address:" + address);
							received += address.length();
							redirected = true;
						} catch (Exception ee) {
							throw new GPRSException(this,
									"Reading data error: " + ee.getMessage());
						}

					} else if (rc == HttpConnection.HTTP_NOT_FOUND) {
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
				failure = e;
			}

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
			// intelligentRedir or a later attempt whose address equals script_address.
			if (!redirected && (!intelligentRedir || send != 0)
					&& (redirected || send <= 0 || address.compareTo(script_address) == 0)) {
				goText.log("No proxy, exiting loop");
				break;
			} else if (redirected && send == 0
					&& address.compareTo(DUMMYPAGE) != 0) {
				// A first-attempt 302 pointing elsewhere sends the next attempt to the dummy page;
				// every other case returns to the script address.
				address = DUMMYPAGE;
			} else {
				address = script_address;
			}
		}
		// The last attempt's error goes on to run, which shows it
		if (failure instanceof Exception)
			throw (Exception) failure;

		if(datas!=null){
			// The reply is gzip-compressed and lists one "<account " block per account
			InputStream byteIn = new ByteArrayInputStream(datas);

	        // Reads the decompressed reply one byte at a time, each byte becoming one char of
	        // content.
	        GZIPInputStream ginstream = new GZIPInputStream(byteIn);
	        
	        String content ="";
			int len;
			while ((len = ginstream.read()) != -1)
					content=content.concat(""+(char) len);
		
		// Element 0 is the text before the first account tag, so the account loops start at 1 and
		// the k-th account sits at accounts[k+1].
		String[]accounts = split(content, "<account ");
		String path=text;
		String nam;
		for(int i=1;i<accounts.length;i++){
			// dist is the length of the text between <data> and the '<' before /data, e.g.
			// "<data>abcdefghijkl</data>" gives 12. Over 10 it sets path to the script address
			// without its query plus "?servizio=", which later matches leave unchanged.
			int dist=accounts[i].indexOf("/data") - 1-(accounts[i].indexOf("<data>") + 6);
			if(dist>10)
			{
				
				if(path.indexOf("?")==-1)
				path+="?servizio=";
				else
				{
					path=path.substring(0, path.indexOf("?"));
					path+="?servizio=";
				}
			}
		}
		// Both arrays have one slot more than there are accounts; the last slot stays null or 0.
		String[]path_account= new String[accounts.length]; 
		int[] results=new int[accounts.length];
		// For each account it takes the service attribute as name and the name attribute as nam,
		// and keeps the <res>…</res> fragment (the +5 covers "/res>"). It hands the fragment to
		// handleReply with path+name as the service path.
		for(int i=1;i<accounts.length;i++)
		{
			String add;
			int primo=accounts[i].indexOf("service=\"")+9;
			int secondo=accounts[i].indexOf("\"", primo);
			String name = accounts[i].substring(primo, secondo);
				
			primo=accounts[i].indexOf("name=\"")+6;
			secondo=accounts[i].indexOf("\"", primo);
			nam= accounts[i].substring(primo, secondo);
			path_account[i-1]=nam;
			add= path+name+"&action=config";
			address=add;
			datastring="service="+name+"&action=config";
			res="";
			String user = "";
			String pass = "";
			String nick = "";
			res=accounts[i].substring(accounts[i].indexOf("<res>"), accounts[i].indexOf("/res")+5);
			results[i-1]=handleReply(res,path+name,nam,user,pass,nick);

		}
		
		System.out.println("inserimento dati");
		ServiceRecord[] service= goText.services;
		
		// Each stored service whose field 0 equals an account's name attribute gets that account's
		// values.
		for(int i=0;i<service.length;i++)
		{
			ServiceRecord someservice= service[i];
			String namservizio=service[i].getString(0);
			for(int k=0;k<path_account.length;k++)
			{
				if(namservizio.equals(path_account[k]))
				{
					int contaprimi=0;
					// Counts how many of fields 2, 4 and 6 hold "1" or "2"; that count, 0 to 3,
					// decides how many values are read from the block.
					for(int j=2;j<7;j=j+2)
					{
						if(someservice.getString(j).equals("1")
							||someservice.getString(j).equals("2")
							)
							contaprimi++;
					}
					
					String[] da_settare = new String[3];
					for(int b=0;b<da_settare.length;b++)
						da_settare[b]="";
						
					int primo = 0;
					int secondo=0;
					// The first value runs from the first '>' found at least six characters past
					// the block's first '<' up to the next '<'. Each further value searches from
					// two characters past the '>' that follows the previous value's end, takes the
					// next '>' and runs to the following '<'. A count of 0 leaves all three values
					// empty.
					switch(contaprimi)
					{
					case 1:
						primo = accounts[k+1].indexOf(">",accounts[k+1].indexOf("<")+6);
						da_settare[0]= accounts[k+1].substring(primo+1, accounts[k+1].indexOf("<", primo+1));
						break;
					case 2:
						primo = accounts[k+1].indexOf(">",accounts[k+1].indexOf("<")+6);
						int fine_1= accounts[k+1].indexOf("<", primo+1);
						da_settare[0]= accounts[k+1].substring(primo+1, fine_1);
						primo = accounts[k+1].indexOf(">",accounts[k+1].indexOf(">", fine_1+1)+2);
						da_settare[1]= accounts[k+1].substring(primo+1, accounts[k+1].indexOf("<", primo+1));
						break;
					case 3:
						primo = accounts[k+1].indexOf(">",accounts[k+1].indexOf("<")+6);
						int fine_2= accounts[k+1].indexOf("<", primo+1);
						da_settare[0]= accounts[k+1].substring(primo+1, fine_2);
						primo = accounts[k+1].indexOf(">",accounts[k+1].indexOf(">", fine_2+1)+2);
						int fine_3= accounts[k+1].indexOf("<", primo+1);
						da_settare[1]= accounts[k+1].substring(primo+1, fine_3);
						primo = accounts[k+1].indexOf(">",accounts[k+1].indexOf(">", fine_3+1)+2);
						da_settare[2]= accounts[k+1].substring(primo+1, accounts[k+1].indexOf("<", primo+1));
						break;
					}
					
					// Saves the record with arguments 3, 5 and 7 replaced by the extracted values
					// and every other argument read back from the record.
					someservice.save(
							someservice.getString(0),
							someservice.getString(1),
							someservice.getInt(2),
							da_settare[0],
							someservice.getInt(4),
							da_settare[1],
							someservice.getInt(6),
							da_settare[2],
							someservice.getInt(8),
							someservice.getInt(9),
							someservice.getInt(10),
							someservice.getInt(11),
							someservice.getInt(12),
							someservice.getString(13),
							someservice.getString(14),
							someservice.getString(15),
							someservice.getString(16),
							someservice.getString(17),
							someservice.getInt(18),
							someservice.getString(19),
							someservice.getInt(20),
							someservice.getInt(21));
				}
			}
		}
		
		}
		
		
		return 0;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 1024; a stream that ends early raises
	 * EOFException.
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
	 * Latches hasbeenredirected once any 302 was seen, then shows the status with the (i), (i-) or
	 * (r) redirect marker, both byte counters and a repaint.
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

	/**
	 * Receives one account's <res> fragment, service path and name; connect stores its int result
	 * per account.
	 */
	protected abstract int checkAnswer(String res, String add, String nam, String user, String pass, String nick);

	/**
	 * Signals a server-side failure (HTTP 500 or an unexpected code); run shows it with code -2.
	 */
	public static class ServiceException extends Exception {
		private final SyncConnectionManager owner;

		public ServiceException(SyncConnectionManager owner, String message) {
			super(message);
			this.owner = owner;
		}
	}

	/**
	 * Signals a connection-level failure (access refused, open or read error, HTTP 404); run shows
	 * it with code -1.
	 */
	public static class GPRSException extends Exception {
		private final SyncConnectionManager owner;

		public GPRSException(SyncConnectionManager owner, String message) {
			super(message);
			this.owner = owner;
		}
	}
}
