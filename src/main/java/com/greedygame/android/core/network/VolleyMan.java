package com.greedygame.android.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This singleton class keeps the android context and provides an
 * interface to any class to add their request to the RequestQueue.
 */
public class VolleyMan {

  private RequestQueue mRequestQueue;
  private Context mContext;

  private VolleyMan() {}

  public static VolleyMan getInstance() {
    return SingleTonHelper.INSTANCE;
  }

  /**
   * Initialize the volley to provide network calls.
   *
   * @param _context to be provided to the volley instance.
   */
  public void init(Context _context) {
    // Only the first call with a non-null context takes effect. Later calls are ignored, so the
    // queue is bound to the first context given. Calling with null leaves the instance
    // uninitialized, and a later call can still initialize it.
    if (mContext == null) {
      this.mContext = _context;
      this.mRequestQueue = getRequestQueue(_context);
    }
  }

  private RequestQueue getRequestQueue(Context context) {
    // Overwrites the stored context before the null check, so whatever context is passed here
    // becomes the stored one.
    this.mContext = context;

    if (mRequestQueue == null && mContext != null) {
      mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack() {
        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
          HttpURLConnection connection = super.createConnection(url);
          // Makes HttpURLConnection follow redirects on every connection this stack opens.
          connection.setInstanceFollowRedirects(true);
          return connection;
        }
      });
    }

    return mRequestQueue;
  }

  /**
   * <p>
   * Adds a request to the request queue.
   * </p>
   *
   * @param _request the {@link Request} to be executed.
   */
  public void addToRequestQueue(Request _request) {
    // Requests added before init() are silently dropped rather than queued.
    if (mRequestQueue != null) {
      mRequestQueue.add(_request);
    }
  }

  /**
   * Holds the VolleyMan instance in a separate class, so the
   * singleton is created lazily and thread-safely by class loading.
   */
  private static final class SingleTonHelper {
    private static final VolleyMan INSTANCE = new VolleyMan();
  }

}
