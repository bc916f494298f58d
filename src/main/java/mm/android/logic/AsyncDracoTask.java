/*
 * Runs one web service call off the UI thread and hands the parsed result back to a caller's
 * Message. The constructor builds a non-cancelable progress dialog that onPreExecute shows.
 * doInBackground formats a request for the service type, sends it, parses the XML reply into a DOM
 * and turns that into a DracoResponse through Draco. onPostExecute then waits one second before
 * filling and sending the Message, and another one-second delay before dismissing the dialog. The
 * constructor casts the context to Activity, so callers must pass an Activity and create the task
 * on the UI thread.
 */
package mm.android.logic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mm.android.helper.Http;
import mm.android.helper.draco.Draco;
import mm.android.helper.draco.DracoPrisResponse;
import mm.android.helper.draco.DracoPrisResponseData;
import mm.android.helper.draco.DracoResponse;
import mm.android.views.MapaMapProgressDialog;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import timber.log.Timber;

public class AsyncDracoTask extends AsyncTask<String, Void, DracoResponse> {

	private final Message mMessage;

	private final Draco.DracoWsType mServiceType;

	private final WeakReference<Activity> activity;

	private final MapaMapProgressDialog dlg;

	private final Context mContext;

	public AsyncDracoTask(
			Context context,
			Message message,
			Draco.DracoWsType ws_type) {

		mContext = context;
		// The cast fails unless the context is an Activity. The weak reference lets the dismiss
		// step check whether the activity is still alive without keeping it in memory.
		this.activity = new WeakReference((Activity)context);
		
		mMessage = message;
		
		mServiceType = ws_type;
		
		dlg = new MapaMapProgressDialog(mContext);
		// The dialog shows no percentage and cannot be closed by the user, so it stays up until
		// onPostExecute dismisses it.
		dlg.setMessage(ws_type.getPromptId());
		dlg.setIndeterminate(true);
		dlg.setCancelable(false);
	}
	
	@Override
	protected void onPreExecute() {
		
		dlg.show();
		
	}
	
	@Override
	protected DracoResponse doInBackground(String... params) {
		
		switch(mServiceType) {
		case DracoWsUnlock:
		case DracoWsRegister:
		case DracoWsOffer:
		case DracoWsPurchase:
		case DracoWsCancelOrder:
		case DracoWsAppUpgrade:
			// For these types all params go into a single request.
			return this.getResponse(params);
		case DracoWsPris:
			// The status stays -1 when no params are passed and becomes 0 after each successful
			// reply. It becomes 2 at the first failed reply and the loop stops, so the map keeps
			// only the entries fetched before that.
			int status = -1;
			HashMap<String, ArrayList<DownloadItem>> item_cache = 
				new HashMap<String, ArrayList<DownloadItem>>();
			DracoPrisResponse response = null;
			for(String par : params) {
				response = (DracoPrisResponse)getResponse(par);
				if (response == null) {
					status = 2;
					break;
				}
				// Each param maps to its own list of download items, so a repeated param keeps
				// only its last reply.
				item_cache.put(par, response.getDownloadItems());
				status = 0;
			}
			return new DracoPrisResponseData(
					status,
					(HashMap<String, ArrayList<DownloadItem>>) item_cache);
		}
		
		// This is reached only for service types not listed above, and onPostExecute then delivers
		// a null result.
		return null;
	}

	private DracoResponse getResponse(String... params) {
		Document response;
		DracoResponse ret = null;
		
		response = parseXmlResponse(
				Http.processRequestXml(
						Draco.getServiceUrl(mServiceType),
						Draco.formatRequest(mServiceType, params),
						"SOAPAction: "));
		
		// A missing or unparsable reply leaves ret null, which the Pris branch counts as a
		// failure.
		if (response != null) {
			ret = Draco.parseResponse(response, mServiceType);
		}
		
		return ret;
	}
	
	private Document parseXmlResponse(String response) {
		Document dom = null;
		try  
		{
			Timber.v("response: " + response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// SOAP responses carry no DTD; refuse it where the parser supports that
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = null;
            // An empty or null reply skips parsing and returns a null document.
            if(!TextUtils.isEmpty(response))
            	is = new InputSource(new StringReader(response));
			if (is != null)
				dom = db.parse(is);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
		return dom;
	}
	
	@Override
	protected void onPostExecute(final DracoResponse ret) {
	
		if (mMessage != null) {
			// The runnable goes to the Message's own target handler, so the result is delivered on
			// that handler's thread after 1000 ms.
			mMessage.getTarget().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The message code is 4096 plus the enum ordinal, so a type with ordinal 2
					// gives 4098. Reordering the enum changes every code the receiver sees.
					mMessage.what = 4096 + mServiceType.ordinal();
					mMessage.obj = ret;
					mMessage.sendToTarget();
				}
			}, 1000);
		}
		
		
		
		// This Handler is bound to the thread running onPostExecute. It dismisses the dialog only
		// if the activity is still present, not finishing, and the dialog is showing.
		new Handler().postDelayed(new Runnable() {
		
			@Override
			public void run() {
				Activity act = activity.get();
				if (act != null && !act.isFinishing() && dlg != null && dlg.isShowing())
					dlg.dismiss();
			}
			
		}, 1000);
	}
	

}
