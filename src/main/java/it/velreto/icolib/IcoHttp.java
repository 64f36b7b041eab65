/*
 * Runs one HTTP request at a time on a background thread and stores the status, message, body and
 * error code on the owning object for polling. Request starts a RequestThread, which reads the
 * URL, method, body and timeouts from its owner and reads exactly Content-Length bytes. Abort only
 * raises a flag, which the thread checks between steps and at most once a second while reading.
 * Callers poll GetThreadRunning until it stops returning -1, then read GetErrorCode and
 * GetResponse. Set method, body and timeouts before each Request, because they return to defaults
 * when a request ends.
 */
package it.velreto.icolib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class IcoHttp {

	/**
	 * Read timeout handed to the connection; the thread turns 0 into 1.
	 */
	private int m_DataTransferTimeout;
	
	/**
	 * Registered with IcoApp at Init; its id is what GetJID returns and what SetRequestData looks
	 * up.
	 */
	private ViewData m_IcoObj;
	private String m_Method;
	/**
	 * Current worker; a newer Request detaches it rather than stopping it.
	 */
	private RequestThread m_Request;
	/**
	 * Request body; when non-null the thread enables output and writes it before connecting.
	 */
	private byte[] m_RequestData;
	private int m_RequestTimeout;
	private byte[] m_Response;
	private int m_ResponseCode;
	/**
	 * 0 means no error, 1 a timeout, and 2 a connection failure, an abort or being offline.
	 */
	private int m_ResponseErrorCode;
	private String m_ResponseMessage;
	/**
	 * -1 asks the running thread to stop; Init and each Request reset it to 0.
	 */
	private int m_ThreadAbortRequest;
	/**
	 * Only ever set to 0 here; GetThreadRunning reports -1 instead while the worker is alive.
	 */
	private int m_ThreadRunning;
	private int m_TotalBytesRead;
	
	private String m_Url;

	private class RequestThread extends Thread {
		
		/**
		 * Set to null by IcoHttp.Request when a newer request replaces this thread, after which
		 * the handlers and the end of run write nothing back.
		 */
		private IcoHttp http = null;
		private HttpURLConnection connection = null;
		private int abortCode = 0;
		
		public RequestThread(IcoHttp http) {
			super();
			attach(http);
		}
		
		/**
		 * Called from IcoDelete on the caller's thread to break off a transfer in progress.
		 */
		public void closeConnection() {
			
			if (connection != null) connection.disconnect();
			connection = null;
		}
		
		public void setAbortCode(int cd) {
			
			this.abortCode = cd;
		}
		
		public void attach(IcoHttp http) {
			
			this.http = http;
			this.abortCode = 0;
		}
		
		public void run() {
			
			setAbortCode(-1);
			InputStream reader = null;
			ByteArrayOutputStream writer = null;
			long t0, t1;
			try { 

		        connection = (HttpURLConnection)(new URL(http.m_Url)).openConnection();
		        
		        // Abort checks sit between each setup step; CodeException(99) ends in the "REQUEST
		        // ABORTED" branch.
		        if (http.GetThreadAbortRequest() == -1) {
		        	throw new CodeException(99);
		        }
				
				connection.setRequestProperty("Accept-Encoding", "identity");
				
				connection.setRequestProperty("Connection", "Keep-Alive");
				
				connection.setUseCaches(false);
				
				connection.setDoInput(true);
				
				// HttpURLConnection treats 0 as no timeout, so a zero setting becomes 1 ms
				// instead.
				if (http.m_RequestTimeout == 0) {
					connection.setConnectTimeout(1);
				} else {
					connection.setConnectTimeout(http.m_RequestTimeout);
				}

				if (http.m_DataTransferTimeout == 0) {
					connection.setReadTimeout(1);
				} else {
					connection.setReadTimeout(http.m_DataTransferTimeout);
				}
				
				connection.setRequestMethod(http.m_Method);
				
		        if (http.GetThreadAbortRequest() == -1) {
		        	throw new CodeException(99);
		        }
				
				if (http.m_RequestData != null) {
					
				    connection.setDoOutput(true);
				    
				    OutputStream out = connection.getOutputStream();
				    out.write(http.m_RequestData);
				    out.close();
				}
				
		        if (http.GetThreadAbortRequest() == -1) {
		        	throw new CodeException(99);
		        }

				connection.connect();

				http.m_ResponseCode = connection.getResponseCode();
				http.m_ResponseMessage = connection.getResponseMessage();				
				// An unknown length (-1) is treated as a failed connection; a length of 0 skips
				// the loop and yields an empty response array.
				int count = connection.getContentLength();
				if (count < 0) {
					throw new IOException();
				}
				reader = connection.getInputStream();
				// Buffer is capped at 8192: a length of 20000 is read as 8192, 8192 and 3616
				// bytes.
				byte[] buffer = new byte[Math.min(count, 8192)];
				writer = new ByteArrayOutputStream();
				int n;

				http.m_Response = null;
				
				IcoHttp.this.m_TotalBytesRead = 0;
				
				t0 = Calendar.getInstance().getTimeInMillis();
				
				while (count > 0) {

			        // Never asks for more than remains, so reading stops exactly at
			        // Content-Length.
			        n = reader.read(buffer, 0, Math.min(buffer.length, count));

			        // End of stream before count reaches 0 is reported as "CONNECTION FAILED".
			        if (n < 0) {
			        	throw new IOException();
			        }

			        if (n > 0) {
				        
				        writer.write(buffer, 0, n);
				        
				        IcoHttp.this.m_TotalBytesRead += n;
			        
				        count -= n;
			        }
			        
		        	t1 = Calendar.getInstance().getTimeInMillis();

			        // Controlla la richiesta di abort al massimo una volta al secondo
			        
		        	if ((t1 - t0) > 1000L) {

				        if (http.GetThreadAbortRequest() == -1) {
				        	throw new CodeException(99);
				        }
				        
				        // Restarting the clock here keeps the abort check to about once per second
				        // of transfer.
				        t0 = Calendar.getInstance().getTimeInMillis();
				    }
				}
		        
				http.m_Response = writer.toByteArray();
		        
				// An abort that arrives after the full read still makes the abort handler clear
				// the response.
				if (http.GetThreadAbortRequest() == -1) {
		        	throw new CodeException(99);
		        }
			}
			catch (SocketTimeoutException e) {
				// SocketTimeoutException is an IOException, so this handler must come first to
				// report code 1.
				if (http == null) return;

				http.m_Response = null;
				http.m_ResponseMessage = "REQUEST TIMEOUT";
				http.m_ResponseErrorCode = 1;
			}
			catch (IOException e) {
				if (http == null) return;

				http.m_Response = null;
				http.m_ResponseMessage = "CONNECTION FAILED";
				http.m_ResponseErrorCode = 2;
			}
			catch (CodeException ecode) {
				if (http == null) return;

				// Only code 99 updates the result; any other code leaves the fields as they were.
				if (ecode.code == 99) {
		        	
					http.m_Response = null;
		        	http.m_ResponseMessage = "REQUEST ABORTED";
		        	// Abort shares code 2 with connection failure; only the message tells them
		        	// apart.
		        	http.m_ResponseErrorCode = 2;
		        }
			}
			catch (Exception e) {
				if (http == null) return;

				http.m_Response = null;
				http.m_ResponseMessage = "CONNECTION FAILED";
				http.m_ResponseErrorCode = 2;
			}
			finally {
				
				try {
					if (reader != null) reader.close();
					if (writer != null) writer.close();
					if (connection != null) connection.disconnect();
				} catch (Exception e) { }
			}
			
			// Settings apply to one request only: method, body and timeouts return to defaults
			// before the running flag clears. A thread detached by a newer request leaves them.
			if (http == null) return;
			http.ResetInputParams();
			http.SetThreadRunning(0);
		}			
	}

	public IcoHttp() {
		
		Init();
	}
	
	/**
	 * Locks the class, not the instance. It copies the buffer from index 0 to its limit whatever
	 * its position, so a limit of 5 gives a 5-byte body. An unknown id or a non-IcoHttp object is
	 * ignored.
	 */
	public static synchronized void SetRequestData(int jid, ByteBuffer buf) {
		
		Object obj = IcoApp.iMain_GetJavaObj(jid);

		if (obj == null) {

			return;
		}
		else if (obj instanceof IcoHttp) {
			
			buf.rewind();
			
			((IcoHttp)obj).m_RequestData = new byte[buf.limit()];
			
			buf.get(((IcoHttp)obj).m_RequestData, 0, buf.limit());
		}
	}
	
	/**
	 * The thread only sees this at its next check, so while it is reading, stopping can take up to
	 * about a second or until a read times out.
	 */
	public synchronized void Abort() {
		
		SetThreadAbortRequest(-1);
	}
	
	public synchronized int GetErrorCode() {
		
		return m_ResponseErrorCode;
	}
	
	public int GetJID() {
		
		return m_IcoObj.id;
	}
	
	public synchronized byte[] GetResponse() {
		
		return m_Response;
	}
	
	public synchronized int GetResponseCode() {
		
		return m_ResponseCode;
	}

	public synchronized String GetResponseMessage() {
		
		return m_ResponseMessage;
	}
	
	public synchronized int GetThreadAbortRequest() {
		
		return m_ThreadAbortRequest;
	}
	
	/**
	 * While the worker is alive this returns -1 whatever the stored flag says.
	 */
	public synchronized int GetThreadRunning() {
		
		int tmp = m_ThreadRunning;
		if (m_Request != null) {
			
			if (m_Request.isAlive()) {
				
				tmp = -1;
			}
		}
		
		return tmp;
	}
    
	public void IcoDelete() {

		if (m_IcoObj != null) {

			m_IcoObj.clear();
			m_IcoObj = null;
		}
		
		m_Method = null;
		m_RequestData = null;
		m_Response = null;
		m_ResponseMessage = null;
		
		if (m_Request != null) {

			// Disconnects a request still running and drops the reference; the thread then ends
			// as a failed request.
			m_Request.closeConnection();
			m_Request = null;
		}

		m_Url = null;
	}

	public void Init() {
		
		m_IcoObj = new ViewData();
		m_IcoObj.id = IcoApp.iMain_AddJavaObj(this);
		m_IcoObj.setTag(this.toString());
		ResetInputParams();
		SetThreadAbortRequest(0);
		SetThreadRunning(0);

		m_Response = null;
		m_ResponseCode = -1;
		m_ResponseMessage = null;
		m_ResponseErrorCode = 0;

		m_Request = null;

		m_TotalBytesRead = -1;
	}
	
	/**
	 * When offline, no thread starts: the failure fields are set at once and the settings are
	 * reset.
	 */
	public void Request(String url) {
		
		if (NetworkUtil.isOnline(IcoApp.iMain_GetApplicationContext())) {
			
			// Detaches the old thread, which then runs on but writes nothing back.
			if (m_Request != null) {
				
				m_Request.http = null;
			}
			
			m_Request = new RequestThread(this);
			
			// Clears any earlier Abort so it cannot cancel the new request.
			SetThreadAbortRequest(0);
			
			m_Url = url;
			
			m_Response = null;
			m_ResponseMessage = "";
			m_ResponseErrorCode = 0;

			m_Request.start();
		}
		else {
			
			m_Response = null;
			m_ResponseMessage = "CONNECTION FAILED";
			m_ResponseErrorCode = 2;
			SetThreadAbortRequest(0);
			ResetInputParams();
			SetThreadRunning(0);
		}
	}
	
	/**
	 * Also resets the byte counter to -1.
	 */
	public void ResetInputParams() {
		
		m_Method = "GET";
		m_RequestData = null;
		// Timeouts are passed to HttpURLConnection, which reads them as milliseconds: 30 s to
		// connect, 20 s to transfer.
		m_RequestTimeout = 30000;
		m_DataTransferTimeout = 20000;
		m_TotalBytesRead = -1;
	}
	
	public synchronized void SetDataTransferTimeout(int value) {
		
		m_DataTransferTimeout = value;
	}
	
	public synchronized void SetMethod(String value) {
		
		m_Method = value;
	}

	public synchronized void SetRequestTimeout(int value) {
		
		m_RequestTimeout = value;
	}
	
	public synchronized void SetThreadAbortRequest(int value) {
		
		m_ThreadAbortRequest = value;
	}
	
	public synchronized void SetThreadRunning(int value) {
		
		m_ThreadRunning = value;
	}
}
