/*
 * Downloads one URL into a local file on its own thread, resuming from the file's current length
 * with an HTTP Range request. Progress goes to the handler as an empty message with what 1, at
 * most about once per second. The end of a download goes as a message whose obj is a status
 * string, and a cancel sends nothing. The static initializer replaces the process-wide default
 * HTTPS socket factory and hostname verifier, so it affects every HttpsURLConnection opened after
 * the class loads. Pause, resume, cancel and the getters are called from other threads while run()
 * works.
 */
package com.fenmera.download;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpDownloader extends Thread {
	/**
	 * Read size in bytes per loop step; setLimitSpeed computes its delay from this value, and the
	 * loop sleeps only after reads that fill the buffer.
	 */
	private static int bufferSize = 1;
	private static int progressUpdateInterval = 1000;
	/**
	 * Milliseconds to sleep after each full-buffer read, or -1 for no throttling; being static, it
	 * applies to every downloader at once.
	 */
	private static int sleepTimeForSpeedLimit = -1;
	private Handler handler;
	private String filePath;
	private String url;
	/**
	 * Bytes on disk so far, written by run() and read by other threads through getDownloadedSize
	 * and getSpeed.
	 */
	private volatile long downloadedSize;
	private volatile boolean paused = false;
	private volatile boolean canceled = false;
	/**
	 * Stays 1 until run() reads the server's length.
	 */
	private long totalFileSize = 1;
	/**
	 * Calling speedBuilder.Init() works even though the field is declared further down, because
	 * field initializers run before the constructor body.
	 */
	public HttpDownloader(String path,String url,Handler handler){
		this.setName("HttpDownloader");
		this.filePath = path;
		this.url = url;
		this.handler = handler;
		speedBuilder.Init();
	}
	/**
	 * The delay per full buffer is bufferSize*1000/limit ms plus 1; for example, limit 200 gives
	 * 1*1000/200+1 = 6 ms, and any limit above 1000 gives 0+1 = 1 ms. Zero or a negative limit
	 * turns throttling off.
	 */
	public static void setLimitSpeed(int limit){
		if(limit>0)
			sleepTimeForSpeedLimit = bufferSize * 1000/limit + 1;
		else
			sleepTimeForSpeedLimit = -1;
	}
	/**
	 * The loop then sleeps in one-second steps and keeps the connection open.
	 */
	public void pauseDownload(){
		this.paused = true;
	}
	/**
	 * Init drops the speed baseline, so the next getSpeed starts a new one and the paused time is
	 * not averaged in.
	 */
	public void resumeDownload(){
		this.paused = false;
		speedBuilder.Init();
	}
	/**
	 * The interrupt wakes run() from a pause or throttle sleep, and the resulting
	 * InterruptedException ends it without a status message.
	 */
	public void cancelDownload(){
		this.canceled = true;
		interrupt();
	}
	public String getFilePath(){
		return this.filePath;
	}
	public long getDownloadedSize(){
		return downloadedSize;
	}
	public long getTotalFileSize(){
		return this.totalFileSize;
	}
	/**
	 * Time of the last progress message; starting at 1000 ms past the epoch makes the first
	 * successful read send one at once.
	 */
	private long lastTicks = 1000;
	private SpeedBuilder speedBuilder = new SpeedBuilder(10);
	/**
	 * Also returns 0 after the download ends, because setDownloadOver sets canceled.
	 */
	public float getSpeed(){
		if(paused)
			return 0;
		if(canceled)
			return 0;
		return speedBuilder.GetSpeed(downloadedSize);
	}
	@Override
	public void run() {
		// Declared outside the try so the finally block can close whichever of them were opened.
		HttpURLConnection connection = null;
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			URL getUrl = new URL(url);
			File file = new File(filePath);
			// An existing file counts as bytes already fetched, and its length becomes the resume
			// offset.
			if(file.exists()) {
				downloadedSize = file.length();
			} else {
				// A path with no parent makes getParentFile return null, and the resulting
				// exception ends in the NetError branch.
				if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
					setDownloadOver("UnknowError");
					return;
				}
				file.createNewFile();
			}
			// Without a Range header, the reported length is the full size of the remote file.
			connection = (HttpURLConnection) getUrl.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// getContentLengthLong exists from API 24; on older versions a missing Content-Length
			// header makes parseLong throw, which ends as NetError.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				totalFileSize = connection.getContentLengthLong();
			}
			else {
				totalFileSize = Long.parseLong(connection.getHeaderField("Content-Length"));
			}
			Log.i("HttpDownloader","totalFileSize:" + totalFileSize + " ,downloadedSize：" + downloadedSize);
			// An unknown length, which getContentLengthLong gives as -1, or a zero length both end
			// as NetError.
			if(totalFileSize <= 0) {
				setDownloadOver("NetError");
				return;
			} else if(downloadedSize > 0) {
				// When resuming, the first connection only served to learn the full size; a file
				// already that long is reported as Success without any transfer.
				connection.disconnect();
				if(downloadedSize >= totalFileSize) {
					Log.i("HttpDownloader","downloadedSize >= totalFileSize," + downloadedSize + "   " + totalFileSize);
					setDownloadOver("Success");
					return;
				}
				connection = (HttpURLConnection) getUrl.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// Asks for the rest of the file; for example, 5000 bytes on disk gives
				// "bytes=5000-".
				connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
				connection.connect();
			}
			// Append mode keeps the bytes already on disk.
			output = new BufferedOutputStream(new FileOutputStream(file, true));
			input = new BufferedInputStream(connection.getInputStream());
			byte[] bb = new byte[bufferSize];
			while (true) {
				if(canceled) {
					return;
				}
				if(paused) {
					Thread.sleep(1000);
				} else {
					int len;
					// Caps each read at the bytes still missing, so no more than totalFileSize
					// bytes are ever written.
					if(totalFileSize - downloadedSize < (long)bufferSize){
						len = input.read(bb, 0, (int)(totalFileSize - downloadedSize));
					}
					else{
						len = input.read(bb, 0, bufferSize);
					}
					if(len > 0) {
						output.write(bb, 0, len);
						downloadedSize += len;
						Log.d("download", "run: 3333333333333333333");
						long now = System.currentTimeMillis();
						if(now - lastTicks > progressUpdateInterval) {
							lastTicks = now;
							handler.sendEmptyMessage(1);
						}
						if(downloadedSize >= totalFileSize) {
							break;
						}
						// Only reads that fill the buffer are followed by the delay, so a short
						// read is not slowed.
						if(sleepTimeForSpeedLimit > 0 && len == bufferSize) {
							Thread.sleep(sleepTimeForSpeedLimit);
						}
					} else {
						// End of stream leaves the loop, so a short body reports FileSizeNotMatch.
						break;
					}
				}
			}
			// Only an exact match counts; a stream that ended early gives FileSizeNotMatch.
			if(downloadedSize == totalFileSize) {
				setDownloadOver("Success");
			} else {
				setDownloadOver("FileSizeNotMatch");
			}
		} catch (Exception e){
			e.printStackTrace();
			// An InterruptedException comes from cancelDownload and sends no status; other
			// failures, such as timeouts, I/O errors or a rejected certificate, report NetError.
			if(!(e instanceof InterruptedException)) {
				setDownloadOver("NetError");
			}
			return;
		} finally {
			// Runs on every exit, including the early returns; the flush comes before the close so
			// buffered bytes reach the file.
			try {
				if(output != null){
					output.flush();
					output.close();
				}
				if(input != null) {
					input.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sets canceled so that getSpeed reports 0 afterwards, then sends the status as obj, with what
	 * left at 0 from obtainMessage.
	 */
	private void setDownloadOver(String msg) {
		Log.i("HttpDownloader","setDownloadOver:" + msg + "  " + filePath);
		canceled = true;
		Message message = handler.obtainMessage();
		message.obj = msg;
		handler.sendMessage(message);
	}
	static {
		// Runs once when the class loads; any exception is swallowed, and the defaults stay as
		// they were.
		try {
			setTrustManager();
			// Keeps the previous default verifier and delegates to it, adding only a rejection of
			// empty host names.
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String s, SSLSession sslSession) {
					if (s.isEmpty()) {
						return false;
					}
					return defaultVerifier.verify(s, sslSession);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * If building FXTrustManager throws, the exception is printed and the default socket factory
	 * stays unchanged.
	 */
	private static void setTrustManager() {
		try {
			TrustManager[] tm = {new FXTrustManager()};
			// With null key managers no client certificate is offered, and a null SecureRandom
			// uses the default source.
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, tm, null);
			SSLSocketFactory ssf = sslContext.getSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the first X509TrustManager from the default factory, built with a null KeyStore. A
	 * server chain must use one of the listed authTypes (TLS 1.3 gives GENERIC on Android and
	 * UNKNOWN on the JDK), have a leaf inside its validity period, and then pass the platform check.
	 */
	private static class FXTrustManager implements X509TrustManager {
		/**
		 * Receives the final delegated check after the local checks in checkServerTrusted pass.
		 */
		private final X509TrustManager platformTrustManager;

		/**
		 * Throws when the factory offers no X509TrustManager; setTrustManager catches that.
		 */
		FXTrustManager() throws Exception {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
			if (found == null) {
				throw new IllegalStateException("No X509TrustManager available");
			}
			platformTrustManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Throws IllegalArgumentException rather than CertificateException; either way the
			// exception leaves the handshake, and run() reports NetError.
			if (chain == null || chain.length == 0) {
				throw new IllegalArgumentException("Certificate is null or empty");
			}

			if (authType == null || authType.length() == 0) {
				throw new IllegalArgumentException("Authtype is null or empty");
			}

			// The comparison ignores case, so "ecdhe_rsa" passes as well.
			if (!authType.equalsIgnoreCase("ECDHE_RSA") &&
					!authType.equalsIgnoreCase("ECDHE_ECDSA") &&
					!authType.equalsIgnoreCase("DHE_RSA") &&
					!authType.equalsIgnoreCase("DHE_DSS") &&
					!authType.equalsIgnoreCase("GENERIC") &&
					!authType.equalsIgnoreCase("UNKNOWN") &&
					!authType.equalsIgnoreCase("RSA") &&
					!authType.equalsIgnoreCase("ECDSA")) {
				throw new CertificateException("Certificate is not trust");
			}

			try {
				// Checks only the leaf's dates against the current time, and reports a failure
				// with this message instead of the platform's.
				chain[0].checkValidity();
			} catch (Exception ex) {
				throw new CertificateException("Certificate is not valid or trusted");
			}

			// the chain must also be trusted by the platform
			platformTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
}
