package net.jalravan.traderbar.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import net.jalravan.traderbar.http.HTTPRequest.OnErrorOccured;
import net.jalravan.traderbar.http.HTTPRequest.OnFinish;
import net.jalravan.traderbar.http.HTTPRequest.OnStart;

import org.apache.http.client.ClientProtocolException;

/**
 * Object qui permet de gérer les écouteurs et autres pour exécuter une requête
 * {@link HTTPRequest}
 * 
 */
public class HTTPSender {

	private RequestThread thread;
	private HTTPRequest request = null;
	private String response = null;
	private OnStart startListener = null;
	private OnErrorOccured errorListener = null;
	private OnFinish finishListener = null;

	public HTTPSender(HTTPRequest request) {
		this.request = request;
	}

	/**
	 * @return la réponse du serveur
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Lancement de la requête réseau attachée à la classe.
	 */
	public void start() {
		if (request != null) {
			// new Handler() binds to the Looper of the thread calling start(), so start() must run
			// on a thread that has a Looper, or it throws. Every listener below runs on that
			// thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Codes posted by RequestThread: 0 start, 1 success with the response, -1 any
					// other exception (including no connection), -2 IOException, -3
					// ClientProtocolException. 2, a failure reported by the request, is not posted:
					// the exception that follows reports it.
					switch (msg.what) {
					case -1:
						if (errorListener != null) {
							errorListener.onNoInternetFound(request);
							if (thread != null) {
								// After a final message, the worker is interrupted and its
								// reference dropped.
								thread.interrupt();
								thread = null;
							}

						}
						if (finishListener != null)
							finishListener.onFailed(request);

						break;
					case -2:
						if (errorListener != null)
							errorListener.onIOException(
									request, (IOException) msg.obj);
						if (finishListener != null) {
							finishListener.onFailed(request);
							if (thread != null) {
								thread.interrupt();
								thread = null;
							}
						}
						break;
					case -3:
						if (errorListener != null)
							errorListener.onClientProtocolException(
									request, (ClientProtocolException) msg.obj);
						if (finishListener != null) {
							finishListener.onFailed(request);
							if (thread != null) {
								thread.interrupt();
								thread = null;
							}
						}
						break;
					case 0:
						if (startListener != null)
							startListener.onStart(request);
						break;
					case 1:
						response = (String) msg.obj;
						if (finishListener != null) {
							finishListener.onSuccess(response, request);
							if (thread != null) {
								thread.interrupt();
								thread = null;
							}
						}
						break;
					case 2:
						if (finishListener != null) {
							finishListener.onFailed(request);
							if (thread != null) {
								thread.interrupt();
								thread = null;
							}
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
			thread = new RequestThread(request, handler);
			thread.start();
		} else {
			Log.e("HTTPSender", "Request null");
		}
	}

	/**
	 * Définir un écouteur pour l'action à faire avant d'entrer en contact avec
	 * le serveur voulu, c'est-à-dire lancement de la requête.
	 * 
	 * @param onStart
	 *            l'écouteur.
	 */
	public void setOnStart(OnStart onStart) {
		this.startListener = onStart;
	}

	/**
	 * Définir un écouteur pour une action à faire lorsqu'une exception s'est
	 * produite au lancement de la requête.
	 * 
	 * <ul>
	 * <li>S' il n'y a aucune connection, l'écouteur est appelé avant que l'écouteur
	 * {@link #setOnFinish(OnFinish)} ne soit appelé.</li>
	 * </ul>
	 * 
	 * @param onErrorOccured
	 *            l'écouteur.
	 */
	public void setOnErrorOccured(OnErrorOccured onErrorOccured) {
		this.errorListener = onErrorOccured;
	}

	/**
	 * Définir un écouteur sur ce qui va se produire à la fin, c'est-à-dire
	 * suite au {@link #start()}
	 * 
	 * @param onFinish
	 *            l'écouteur.
	 */
	public void setOnFinish(OnFinish onFinish) {
		this.finishListener = onFinish;
	}

	/**
	 * Thread exclusivement dédié à l'exécution d'une requête {@link HTTPRequest}
	 * 
	 */
	private class RequestThread extends Thread {

		private HTTPRequest request;
		private Handler handler;

		private RequestThread(HTTPRequest request, Handler handler) {
			this.request = request;
			this.handler = handler;
		}

		@Override
		public void run() {
			// These replace any onStart or onFinish set directly on the request, so those fire
			// only through this sender. The request's own error listener is kept and runs on the
			// worker thread.
			request.setOnStart(new OnStart() {

				@Override
				public void onStart(HTTPRequest request) {
					handler.sendEmptyMessage(0);
				}
			});
			request.setOnFinish(new OnFinish() {

				@Override
				public void onSuccess(String response, HTTPRequest request) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailed(HTTPRequest request) {
					// The request fails this way only when execute throws an IOException, which
					// the catch below reports as -2 with its own onFailed.
				}
			});
			try {
				// ClientProtocolException extends IOException, so its catch must stay first. Any
				// other exception, including the one execute throws when offline, maps to -1.
				request.execute();
			} catch (ClientProtocolException e) {
				Message msg = new Message();
				msg.what = -3;
				msg.obj = e;
				handler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = e;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
			super.run();
		}
	}
}
