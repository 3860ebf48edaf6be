/*
 * Base class for SOAP calls. A subclass fills the request built in the constructor, and its query
 * calls queryWebService. That method checks connectivity, shows a progress dialog the back key
 * cannot close, and runs the call on a new thread. A SoapObject reply goes to the subclass's
 * parse; any other reply, or an IO error, is stored in message and signalled to the handler as
 * R.id.response. The dialog's cancel button marks the running task so that a late reply is
 * ignored.
 */
package tw.org.renmevik.phonereg.util.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public abstract class WebService {

    protected final String NAMESPACE = "http://tempuri.org/";
    protected final String METHOD_NAME;
    protected Context context;
    protected SoapObject request;
    protected Handler handler;
    private ProgressDialog progressDialog;
    private TaskRunnable task;
    /**
     * Stays null unless a non-object reply or an IO error occurs, so hadErrorMessage can tell
     * failure from success.
     */
    protected String message = null;

    public WebService(Context context, String methodName, Handler handler) {
        this.context = context;
        METHOD_NAME = methodName;
        this.handler = handler;
        // The namespace and method name here also form the SOAP action, so subclasses add their
        // properties to this object before querying.
        request = new SoapObject(NAMESPACE, METHOD_NAME);
    }

    public boolean hadErrorMessage() {
        return message == null ? false : true;
    }

    public String getMessage() {return message;}

    public abstract void query();

    protected void response() {
        // Without a handler, the outcome can only be read through message.
        if(hadHandler()) handler.sendEmptyMessage(R.id.response);
    }

    protected boolean hadHandler() {
        return handler == null ? false : true;
    }

    protected abstract void parse(SoapObject result);

    protected void queryWebService(final String url) {

        if(noInternet()) {
            // With no connection, only the first errMsg entry is shown and no thread is started.
            String errMsg[] = context.getResources().getStringArray(R.array.errMsg);
            new DialogHelper(context).creat(errMsg[0]);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setButton(context.getString(R.string.cancel), cancelListener);
            progressDialog.show();
            task = new TaskRunnable(url);
            new Thread(task).start();
        }
    }

    private boolean noInternet() {
        return !CCommon.haveInternet(context);
    }

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(task != null) task.cancel();
            dismissProgressDialog();
        }
    };

    private void dismissProgressDialog() {
        if(progressDialog != null) progressDialog.dismiss();
    }

    private class TaskRunnable implements Runnable {

        /**
         * A SOAP 1.2 envelope with dotNet set wraps the shared request, and soapAction is the
         * namespace followed by the method name.
         */
        private SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        private HttpTransportSE androidTransport;
        private String soapAction = getSoapAction();
        private boolean isCancel = false;

        private TaskRunnable(String url) {
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            androidTransport = new HttpTransportSE(url);
        }

        @Override
        public void run() {
            try {
                androidTransport.call(soapAction, envelope);
                // A cancelled task still waits for the call to return, then drops the result
                // without parsing, setting message or notifying the handler.
                if(!isCancel) {
                    // Get the SoapResult from the envelope body.
                    if(envelope.bodyIn instanceof SoapObject) {
                        SoapObject result = (SoapObject)envelope.bodyIn;
                        parse(result);
                    } else {
                        // A reply body that is not a SoapObject is kept as text and reported
                        // through the same path as an error.
                        message = String.valueOf(envelope.bodyIn);
                        response();
                    }
                    dismissProgressDialog();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(!isCancel) {
                    message = e.toString();
                    dismissProgressDialog();
                    response();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        public void cancel() {
            isCancel = true;
        }

    }

    private String getSoapAction() {
        return NAMESPACE + METHOD_NAME;
    }
}
