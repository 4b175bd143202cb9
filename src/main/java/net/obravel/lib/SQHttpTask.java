/*
 * One-shot asynchronous HTTP GET or form POST. doGet or doPost stores the delegate and the mode,
 * then execute runs the request off the main thread and reads the body as text. The result goes to
 * the delegate's onResponse, or onCancelled fires if the task was cancelled. The delegate is
 * cleared after either callback, so it fires at most once. AsyncTask allows only one execute per
 * instance, so each instance serves a single request.
 */
package net.obravel.lib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http访问
 *
 */
public class SQHttpTask extends AsyncTask<String, Void, String>
{
	private static final String TAG = "SdkHttpTask";
	/**
	 * Bounds the loop in doInBackground. At 1 only one attempt is made, and a failure returns
	 * null.
	 */
	private static final int MAX_RETRY_TIME = 1;

	private SQHttpTaskDelegate mDelegate;
	private boolean mIsHttpPost;
	/**
	 * Form fields, read only when mIsHttpPost is true.
	 */
	private ArrayList<NameValuePair> mKeyValueArray;

	private int mRetryCount;

	/**
	 * Post方式请求
	 * @param delegate 代理
	 * @param keyValueArray 参数列表
	 * @param url url地址
	 */
	public void doPost(SQHttpTaskDelegate delegate, ArrayList<NameValuePair> keyValueArray, String url)
	{
		mDelegate = delegate;
		mIsHttpPost = true;
		mKeyValueArray = keyValueArray;
		mRetryCount = 0;
		this.execute(url);
	}

	/**
	 * Get方式请求
	 * @param delegate 代理
	 * @param url url地址
	 */
	public void doGet(SQHttpTaskDelegate delegate, String url)
	{
		mDelegate = delegate;
		mIsHttpPost = false;
		mRetryCount = 0;
		this.execute(url);
	}

	/**
	 * @see AsyncTask#doInBackground(Object...)
	 */
	@Override
	protected String doInBackground(String... params)
	{
		String response = null;

		// Stops at the first non-null body or after MAX_RETRY_TIME tries. A missing response, a
		// missing entity or an exception counts as a failed try.
		while (response == null && mRetryCount < MAX_RETRY_TIME)
		{
			if (isCancelled())
			{
				response = null;
				break;
			}

			try
			{
				String request = params[0];
				Log.d(TAG, this.toString() + "||request=" + request);

				HttpResponse httpResp = this.executeHttp(request);
				// The body is returned whatever the status code, so a 404 page comes back as a
				// normal response. The status is only logged.
				if (httpResp != null && !isCancelled())
				{
					int st = httpResp.getStatusLine().getStatusCode();
					Log.d(TAG, this.toString() + "||st=" + String.valueOf(st));

					HttpEntity entity = httpResp.getEntity();
					if (entity != null)
					{
						InputStream content = entity.getContent();
						if (content != null)
						{
							response = convertStreamToString(content);
						}
					}
				}
			}
			catch (SSLHandshakeException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}

			mRetryCount++;
		}

		return response;
	}
	
	/**
	 * @see AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (null != mDelegate)
		{
			Log.d(TAG, this.toString() + "||onCancelled");
			mDelegate.onCancelled();
			mDelegate = null;
		}
	}

	/**
	 * @see AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		// After a cancel, onCancelled has already informed the delegate, so this check keeps the
		// delegate from getting both callbacks.
		if (null != mDelegate && !isCancelled())
		{
			Log.d(TAG, this.toString() + "||onResponse");
			mDelegate.onResponse(result);
			mDelegate = null;
		}
	}

	private HttpResponse executeHttp(String url)
			throws SSLHandshakeException, ClientProtocolException, IOException, URISyntaxException
	{
		// Each attempt uses a new client.
		HttpClient client = new DefaultHttpClient();
		HttpRequestBase request = null;

		if (mIsHttpPost)
		{
			HttpPost post = new HttpPost();
			// Encodes the pairs as a URL-encoded form body.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(mKeyValueArray);
			post.setEntity(formEntity);
			request = post;
		}
		else
		{
			request = new HttpGet();
		}

		request.setURI(new URI(url));
		HttpResponse response = client.execute(request);
		return response;
	}

	private static String convertStreamToString(InputStream is)
	{
		// Decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;

		try
		{
			// readLine drops line breaks, so a body of "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch (IOException e)
		{
			// A body cut off while reading is no response.
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
