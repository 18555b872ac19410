package net.jalravan.traderbar.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.jalravan.traderbar.util.FileUtil;

import org.apache.http.client.ClientProtocolException;

/**
 * Classe utilisée pour les requêtes HTTP
 * 
 */
public class HTTPRequest {

	/**
	 * Requête envoyée sur le protocole HTTP
	 */
	public static final int HTTP_REQUEST = 1;

	/**
	 * Requête envoyée sur le protocole HTTPS
	 */
	public static final int HTTPS_REQUEST = 2;

	private String url;

	private int requestType = HTTP_REQUEST;

	private Context context;
	/**
	 * Applied to both the connect and the read timeout, so a request can wait about 10 s to
	 * connect and then up to 10 s on each blocking read.
	 */
	private int timeOut = 10000; // 10 secondes par défaut
	private HttpURLConnection httpConnection;
	private HttpsURLConnection httpsConnection;
	private boolean usingCache = false;
	private boolean launched = false;
	private boolean successful = false;
	private boolean logEnabled = false;
	private boolean acceptAllSSLCertificate = false;
	private String userAgent = null;
	private String cacheControl = null;
	private String response;
	private ArrayList<PostParameter> postParameters = new ArrayList<HTTPRequest.PostParameter>();
	private ArrayList<GetParameter> getParameters = new ArrayList<HTTPRequest.GetParameter>();
	private ArrayList<DataParameter> dataParameters = new ArrayList<HTTPRequest.DataParameter>();
	private SSLSocketFactory sslSocketFactory = null;

	private OnStart onStartListener = null;
	private OnErrorOccured onErrorListener = null;
	private OnFinish onFinishListener = null;

	/**
	 * requestType decides which connection class is used and whether the SSL settings apply. The
	 * Context is needed for the network check and the cache directory.
	 */
	public HTTPRequest(String url, int requestType, Context c) {
		setUrl(url);
		setRequestType(requestType);
		setContext(c);
	}

	public void addPostParameter(String key, String value) {
		postParameters.add(new PostParameter(key, value));
	}

	public void addPostParameters(ArrayList<PostParameter> parameters) {
		postParameters.addAll(parameters);
	}

	public void addGetParameter(String key, String value) {
		getParameters.add(new GetParameter(key, value));
	}

	public void addGetParameters(ArrayList<GetParameter> parameters) {
		getParameters.addAll(parameters);
	}

	/**
	 * @param key
	 *            la clé du paramètre
	 * @param content
	 *            le chemin du fichier à envoyer
	 */
	public void addDataParameter(String key, String content) {
		dataParameters.add(new DataParameter(key, content));
	}

	/**
	 * @param parameters
	 *            la liste de paramètres de type {@link DataParameter} à
	 *            ajouter.
	 */
	public void addDataParameters(ArrayList<DataParameter> parameters) {
		dataParameters.addAll(parameters);
	}

	/**
	 * @return la réponse du serveur
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @return l'url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            l'url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return la connexion HTTP qui a été utilisée
	 */
	public HttpURLConnection getHttpURLConnection() {
		return httpConnection;
	}

	/**
	 * @param httpConnection
	 *            la connexion HTTP à définir.
	 */
	public void setHttpURLConnection(HttpURLConnection httpConnection) {
		this.httpConnection = httpConnection;
	}

	/**
	 * 
	 * @return la liste des paramètres de type {@link PostParameter}
	 */
	public ArrayList<PostParameter> getListPostParameters() {
		return postParameters;
	}

	/**
	 * 
	 * @return la liste des paramètres de type {@link GetParameter}
	 */
	public ArrayList<GetParameter> getListGetParameters() {
		return getParameters;
	}

	/**
	 * 
	 * @return la liste des paramètres de type {@link DataParameter}
	 */
	public ArrayList<DataParameter> getListDataParameters() {
		return dataParameters;
	}

	/**
	 * @return la connexion HTTPS qui a été utilisée pour la requête.
	 */
	public HttpsURLConnection getHttpsURLConnection() {
		return httpsConnection;
	}

	/**
	 * @param httpsConnection
	 *            la connexion HTTPS à définir.
	 */
	public void setHttpsURLConnection(HttpsURLConnection httpsConnection) {
		this.httpsConnection = httpsConnection;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context c) {
		context = c;
	}

	/**
	 * Vérifie si le cache est utilisé par cette requête.
	 * 
	 * @see {@link HTTPRequest#setUsesCache(boolean)}
	 * @return true si le cache est utilisé; false si non.
	 */
	public boolean isUsingCache() {
		return usingCache;
	}

	/**
	 * Autoriser cette requête à utiliser le cache si aucune connexion trouvée.
	 * 
	 * Par défaut, HTTPRequest n'autorise pas l'utilisation du cache.
	 * 
	 * 
	 * @param usingCache
	 *            une valeur booléenne indiquant si la requête autorise ou
	 *            n'autorise pas l'utilisation du cache
	 */
	public void setUsesCache(boolean usingCache) {
		this.usingCache = usingCache;
	}

	/**
	 * @return le type de requête
	 * @see {@link #HTTPS_REQUEST} , {@link #HTTP_REQUEST}
	 */
	public int getRequestType() {
		return requestType;
	}

	/**
	 * Définir le type de requête
	 * 
	 * @param requestType
	 *            le type à définir.
	 * @see {@link #HTTPS_REQUEST} , {@link #HTTP_REQUEST}
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * @return vrai si la requête a été lancée, faux si non.
	 */
	public boolean hasLaunched() {
		return launched;
	}

	/**
	 * @return vrai s'il s'agit d'une requête réussie(true), faux s'il y a
	 *         échec (false).
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * @return le délai d'attente en millisecondes.
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * @param timeOut
	 *            délai d'attente en millisecondes.
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * 
	 * @return le userAgent à configurer pour la requête.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * 
	 * @param userAgent
	 *            le userAgent à configurer pour la requête.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Définie la SSLSocketFactory lorsqu'on utilise le mode {@link #HTTPS_REQUEST}
	 * 
	 * @param sslSocketFactory la SSLSocketFactory à définir
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * Définir si les certificats SSL sont validés par la configuration par défaut de la plateforme lorsqu'on utilise le mode {@link #HTTPS_REQUEST}
	 * 
	 * Par défaut AcceptAllSSLCertificate est à faux
	 * 
	 * @param acceptAllSSLCertificate true pour utiliser la validation par défaut de la plateforme; false s'il ne faut accepter que le certificat, si le socket factory n'a pas été défini.
	 */
	public void setAcceptAllSSLCertificate(boolean acceptAllSSLCertificate) {
		this.acceptAllSSLCertificate = acceptAllSSLCertificate;
	}

	/**
	 * 
	 * @return true pour utiliser la validation par défaut de la plateforme; false s'il ne faut accepter que le certificat, si le socket factory n'a pas été défini.
	 */
	public boolean isAcceptingAllSSLCertificate() {
		return acceptAllSSLCertificate;
	}

	/**
	 * Définir si cette requête HTTP doit laisser les logs être envoyés dans logcat.
	 * @param enabled true pour activer les logs; false si non.
	 */
	public void setLogEnable(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * Vérifie si logcat peut recevoir les logs de cette requête.
	 * 
	 * @return true si les logs sont activés; false si non.
	 */
	public boolean isLogEnable() {
		return logEnabled;
	}

	/**
	 * 
	 * @return la commande cache control
	 */
	public String getCacheControl() {
		return cacheControl;
	}

	/**
	 * Définir Cache Control.
	 * @param cacheControlContent la commande cache control à définir.
	 */
	public void setCacheControl(String cacheControlContent) {
		this.cacheControl = cacheControlContent;
	}

	/**
	 * Lancer la requête
	 * @throws Exception 
	 */
	public void execute() throws Exception {
		// The cache directory is installed first when caching is allowed, so that the offline branch
		// reads it too. Network availability is checked before anything is sent.
		if (usingCache) {
			installCacheDirectory(context);
		}
		if (HTTPUtil.isNetworkAvailable(context)) {
			try {
				// connect() opens the connection and already writes any POST body. getInputStream
				// below completes the exchange.
				connect();
				if (logEnabled) {
					Log.i("HTTP", "Requête envoyée");
				}
				// onStart fires after the connection is configured and any body is written, but
				// before the status and body are read.
				if (onStartListener != null)
					onStartListener.onStart(this);
				BufferedInputStream inputStream;
				if (requestType == HTTPS_REQUEST) {
					// HttpURLConnection's getInputStream throws for statuses of 400 and above, so
					// those responses reach the IOException handler and never reach readResponse.
					inputStream = new BufferedInputStream(
							httpsConnection.getInputStream());
					if (logEnabled) {
						Log.i("HTTP", "ResponseCode = "
								+ httpsConnection.getResponseCode());
					}
					// Only exactly 200 counts. Any other status that still yields a body, such as
					// 201, leaves successful false, so neither onSuccess nor onFailed is called.
					if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						successful = true;
					}

				} else {
					inputStream = new BufferedInputStream(
							httpConnection.getInputStream());
					if (logEnabled) {
						Log.i("HTTP", "ResponseCode = "
								+ httpConnection.getResponseCode());
					}
					if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						successful = true;
					}
				}
				readResponse(inputStream);
				if (logEnabled) {
					Log.i("HTTP", "Requête réussie.");
					Log.i("HTTP", "Response : " + response);
				}
				if (successful) {
					if (onFinishListener != null)
						onFinishListener.onSuccess(response, this);
				}
			} catch (IOException e) {
				if (onErrorListener != null)
					onErrorListener.onIOException(this, e);
				else
					e.printStackTrace();
				if (onFinishListener != null)
					onFinishListener.onFailed(this);
				throw e;
			} finally{
				if (requestType == HTTPS_REQUEST)
					httpsConnection.disconnect();
				else
					httpConnection.disconnect();
			}
		} else {
			// Offline with the cache allowed, the response comes from the cache alone and no
			// onFinish callback fires. Offline without the cache, onNoInternetFound fires and then
			// a plain Exception reaches the caller.
			if (usingCache)
				loadFromCache();
			else{
				if (onErrorListener != null)
					onErrorListener.onNoInternetFound(this);
				throw new Exception("Any connection found");
			}
				
		}
	}

	/**
	 * Lines are rejoined with "\n", so "a\r\nb" comes back as "a\nb\n": CR LF becomes LF, and a
	 * non-empty body always ends with a newline. Bytes are decoded with the platform default
	 * charset.
	 */
	private void readResponse(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = "";
		StringBuilder stBuilder = new StringBuilder();

		while ((line = reader.readLine()) != null) {
			stBuilder.append(line).append("\n");

		}
		response = stBuilder.toString();
		reader.close();
		inputStream.close();
	}
	
	/**
	 * The only-if-cached header is added before getInputStream, which sends the request. Here
	 * onStart fires after the body is read, and no onFinish callback is made.
	 */
	private void loadFromCache() throws IOException{
		connect();
		InputStream inputStream;
		if (requestType == HTTPS_REQUEST) {
			httpsConnection.addRequestProperty("Cache-Control", "only-if-cached");
			inputStream = httpsConnection.getInputStream();
		} else {
			httpConnection.addRequestProperty("Cache-Control", "only-if-cached");
			inputStream = httpConnection.getInputStream();
		}
		readResponse(inputStream);
		if (logEnabled)
			Log.i("HTTP", "Requête envoyée (dans le cache uniquement)");
		
		if (onStartListener != null) {
			onStartListener.onStart(this);
		}
	}

	/**
	 * Query parameters are appended to url before it is parsed.
	 */
	private void connect() throws IOException {
		appendGetParameters();
		URL connectUrl = new URL(url);
		// With HTTPS_REQUEST the url must use https, because the opened connection is cast to
		// HttpsURLConnection. A plain http URL fails with ClassCastException.
		if (requestType == HTTPS_REQUEST) {
			httpsConnection = (HttpsURLConnection) connectUrl.openConnection();
			httpsConnection.setReadTimeout(timeOut);
			httpsConnection.setConnectTimeout(timeOut);
			httpsConnection.setUseCaches(usingCache);
			if (userAgent != null)
				httpsConnection.setRequestProperty("User-Agent", userAgent);
			if (cacheControl != null) {
				httpsConnection.setRequestProperty("Cache-Control", cacheControl);
			}
			// An SSLContext initialised with null key and trust managers uses the platform
			// defaults, so this setting means default certificate validation. It also takes
			// precedence over any factory given to setSSLSocketFactory. If the context cannot be
			// built, the error is only printed and the connection keeps its default factory.
			if (isAcceptingAllSSLCertificate()) {
				try {
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, null, new SecureRandom());
					httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}
			} else if (sslSocketFactory != null){
				httpsConnection.setSSLSocketFactory(sslSocketFactory);
			}
			if (logEnabled)
				Log.i("HTTP", "Connexion établie");
			// Any POST or data parameter switches the method to POST. Without them the request is
			// a GET and nothing is written.
			if (postParameters.size() > 0 || dataParameters.size() > 0) {
				httpsConnection.setRequestMethod("POST");
				httpsConnection.setDoOutput(true);
				if (dataParameters.size() > 0) {
					// This boundary must match the "*****" delimiters written by
					// writeDataParameters.
					httpsConnection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=*****");

					DataOutputStream output = new DataOutputStream(
							httpsConnection.getOutputStream());
					writeDataParameters(output);
				}
				OutputStream outputStream = httpsConnection
						.getOutputStream();
				writePostParameters(outputStream);
			} else {
				httpsConnection.setRequestMethod("GET");
			}
		} else {
			// Same setup as the HTTPS branch, without the choice of SSL socket factory.
			httpConnection = (HttpURLConnection) connectUrl.openConnection();
			httpConnection.setReadTimeout(timeOut);
			httpConnection.setConnectTimeout(timeOut);
			httpConnection.setUseCaches(usingCache);
			if (userAgent != null)
				httpConnection.setRequestProperty("User-Agent", userAgent);
			if (cacheControl != null)
				httpConnection.setRequestProperty("Cache-Control", cacheControl);
			if (logEnabled)
				Log.i("HTTP", "Connexion établie");
			if (postParameters.size() > 0 || dataParameters.size() > 0) {
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoOutput(true);
				if (dataParameters.size() > 0) {

					httpConnection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=*****");

					DataOutputStream output = new DataOutputStream(
							httpConnection.getOutputStream());
					writeDataParameters(output);
				}
				OutputStream outputStream = httpConnection.getOutputStream();
				writePostParameters(outputStream);
			} else {
				httpConnection.setRequestMethod("GET");
			}
		}
	}

	/**
	 * Precondition: url has no query yet, since a "?" is added whenever there is at least one
	 * parameter. Names go in as given and only values are UTF-8 encoded. For example, "base" with
	 * [("q","a b"),("n","1")] becomes "base?q=a+b&n=1". An empty list leaves url unchanged.
	 */
	private void appendGetParameters() {
		if (getParameters != null) {
			if (getParameters.size() >= 1) {
				url += "?";
				boolean firstParameter = true;
				for (GetParameter getParameter : getParameters) {
					if (firstParameter) {
						firstParameter = false;
					} else {
						url += "&";
					}
					try {
						url += getParameter.getName()
								+ "="
								+ URLEncoder.encode(getParameter.getValue(),
										"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			if (logEnabled)
				Log.w("HTTP", "The list of parameters was null.");
		}
		if (logEnabled)
			Log.i("HTTP", url);
	}

	/**
	 * Each file becomes its own part, with its bytes as they are, and the closing delimiter
	 * "--*****--" follows the last part. The connection's output stream is left open for the POST
	 * parameters, which close it.
	 */
	private void writeDataParameters(DataOutputStream output)
			throws IOException {
		for (DataParameter dataParameter : dataParameters) {
			File file = new File(dataParameter.getFilePath());
			output.writeBytes("--*****\r\n");
			output.writeBytes("Content-Disposition: form-data; name=\""
					+ dataParameter.getName() + "\";filename=\""
					+ file.getName() + "\"\r\n");
			output.writeBytes("\r\n");
			FileUtil.readToByteBuffer(file, 128 * 1024).writeTo(output);
			output.writeBytes("\r\n");
			if (logEnabled)
				Log.i("HTTP",
						"DATA PARAMETER NAME : " + dataParameter.getName()
								+ " - PATH = " + dataParameter.getFilePath());
		}
		output.writeBytes("--*****--\r\n");
		output.flush();
	}

	/**
	 * Pairs are joined by "&", with both name and value UTF-8 encoded, so ("a","x&y") becomes
	 * "a=x%26y". An empty list writes an empty body. Closing the writer ends the body.
	 */
	private void writePostParameters(OutputStream outputStream)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		boolean firstParameter = true;
		for (PostParameter postParameter : postParameters) {
			if (logEnabled)
				Log.i("HTTP", "PARAMETER NAME : " + postParameter.getName()
						+ " - VALUE = " + postParameter.getValue());
			if (firstParameter) {
				firstParameter = false;
			} else {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(postParameter.getName(), "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(postParameter.getValue(), "UTF-8"));

		}
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				outputStream, "UTF-8"));
		writer.write(sb.toString());
		writer.close();
		outputStream.close();

	}

	/**
	 * Reflection keeps this linkable where HttpResponseCache is absent. The cache lives in
	 * cacheDir/http with a 10 * 1024 * 1024 = 10,485,760 byte limit and, once installed, is
	 * process-wide. If both attempts fail, the error is only logged and requests run without a
	 * cache.
	 */
	@SuppressLint("NewApi")
	public static void installCacheDirectory(Context context) {
		File httpCacheDir = new File(context.getCacheDir(), "http");
		try {
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, 10 * 1024 * 1024L);
		} catch (Exception httpResponseCacheNotAvailable) {
			Log.d("HTTP",
					"android.net.http.HttpResponseCache not available, probably because we're running on a pre-ICS version of Android. Using com.integralblue.httpresponsecache.HttpHttpResponseCache.");
			try {
				HttpResponseCache.install(httpCacheDir, 10 * 1024 * 1024L);
			} catch (Exception e) {
				Log.e("HTTP",
						"Failed to set up com.integralblue.httpresponsecache.HttpResponseCache");
			}
		}
	}

	/**
	 * Name/value pair sent in a POST body; both parts are URL-encoded when written.
	 */
	public static class PostParameter {

		private String name;
		private String value;

		public PostParameter(String n, String v) {
			this.name = n;
			this.value = v;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setName(String n) {
			this.name = n;
		}

		public void setValue(String v) {
			this.value = v;
		}
	}

	/**
	 * Cette classe sert à envoyer des DATA en parramètres.
	 * 
	 */
	public static class DataParameter {

		/**
		 * The name is the form field name; the file's own name goes into the part's filename, and
		 * the file is read only when the request is sent.
		 */
		private String name;
		private String filePath;

		public DataParameter(String name, String filePath) {
			this.name = name;
			this.filePath = filePath;
		}

		public String getName() {
			return name;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}

	/**
	 * Query string pair; only the value is URL-encoded when appended to the url.
	 */
	public static class GetParameter {

		private String name;
		private String value;

		public GetParameter(String n, String v) {
			this.name = n;
			this.value = v;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setName(String n) {
			this.name = n;
		}

		public void setValue(String v) {
			this.value = v;
		}

	}

	/**
	 * Définit un écouteur pour l'action à faire avant d'entrer en contact avec
	 * le serveur voulu, c'est-à-dire lancement de la requête.
	 * 
	 * @param onStart
	 *            l'écouteur.
	 */
	public void setOnStart(OnStart onStart) {
		this.onStartListener = onStart;
	}

	/**
	 * Définit un écouteur pour une action à faire lorsqu'une exception s'est
	 * produite au lancement de la requête.
	 * 
	 * <ul>
	 * <li>Si aucun écouteur n'est défini, l'IOException sera affichée avec
	 * {@link IOException#printStackTrace()}.</li>
	 * </ul>
	 * 
	 * @param onErrorOccured
	 *            l'écouteur.
	 */
	public void setOnErrorOccured(OnErrorOccured onErrorOccured) {
		this.onErrorListener = onErrorOccured;
	}

	/**
	 * Définit un écouteur sur ce qui va se produire à la fin, c'est-à-dire
	 * suite au {@link #execute()}
	 * 
	 * @param onFinish
	 *            l'écouteur.
	 */
	public void setOnFinish(OnFinish onFinish) {
		this.onFinishListener = onFinish;
	}

	/**
	 * Interface avec les méthodes utiles pour réagir lorsque la requête est
	 * lancée.
	 * 
	 */
	public interface OnStart {

		/**
		 * Méthode appelée une fois la connexion établie, pendant
		 * {@link HTTPRequest#execute()}.
		 * 
		 * @param request
		 *            la requête appelée.
		 */
		public void onStart(HTTPRequest request);

	}

	/**
	 * Interface avec les méthodes utiles pour réagir lorsqu'une exception se
	 * produit pendant {@link HTTPRequest#execute()}.
	 * 
	 */
	public interface OnErrorOccured {

		/**
		 * Cette méthode est appelée lorsqu'au moment de lancer la requête, il
		 * n'y avait aucune connexion et que le cache n'est pas utilisé.
		 * 
		 * @param request
		 *            la requête utilisée.
		 */
		public void onNoInternetFound(HTTPRequest request);

		/**
		 * Cette méthode est appelée lorsqu'une
		 * {@link ClientProtocolException} a été levée à cause d'un
		 * problème protocolaire.
		 * 
		 * @param request
		 *            la requête utilisée.
		 * @param exception
		 *            l'exception levée.
		 */
		public void onClientProtocolException(HTTPRequest request,
				ClientProtocolException exception);

		/**
		 * Cette méthode est appelée lorsqu'une un exception IO a été levée par la requête.
		 * 
		 * @param request
		 *            la requête utilisée.
		 * @param exception
		 *            l'IOException levée.
		 */
		public void onIOException(HTTPRequest request,
				IOException exception);

	}

	/**
	 * Interface avec des méthodes utiles pour réagir à la fin de la requête.
	 * <strong>Note</strong>: le onSuccess est appelé si le code réponse de la
	 * page = 200 uniquement.
	 * 
	 */
	public interface OnFinish {

		/**
		 * Méthode appelée lorsque la requête s'est terminée avec succès.
		 * 
		 * @param response
		 *            la réponse du serveur (page web).
		 * @param request
		 *            la requête utilisée.
		 */
		public void onSuccess(String response, HTTPRequest request);

		/**
		 * Méthode appelée lorsque la requête s'est terminée sans succès.
		 * 
		 * @param request
		 *            la requête utilisée.
		 */
		public void onFailed(HTTPRequest request);
	}
}
