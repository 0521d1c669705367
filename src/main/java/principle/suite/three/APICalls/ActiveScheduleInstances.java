/*
 * Fetches the list of active schedule instances over SOAP and hands it to ScheduleManager. The
 * static request() builds a GetActiveScheduleInstances call with no properties, sends it to
 * Constants.SERVER_URL and turns the string reply into ActiveSchedules with a Persister in
 * non-strict mode. doInBackground runs that call off the UI thread and stores the instances as the
 * manager's active list.
 */
package principle.suite.three.APICalls;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.input.parsing.ActiveSchedules;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * @Description : Handles API Call for getting active schedule instances
 */
public class ActiveScheduleInstances extends AsyncTask<Void, Void, ActiveSchedules> {

    /**
     * Can be called directly without running the task. It returns null on any transport, parse or
     * other exception after printing the stack trace, so callers must check for null.
     */
    public static ActiveSchedules request() {
        SoapObject request;
        try {

            request = new SoapObject("http://appdadatabroker/",
                    "GetActiveScheduleInstances");
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // Create and call the transport
            HttpTransportSE transport = new HttpTransportSE(
                    Constants.SERVER_URL);
            try {
                transport.call("http://appdadatabroker/GetActiveScheduleInstances", envelope);
                // The reply is read as a SoapPrimitive whose string is the XML body; a reply of
                // any other type throws ClassCastException, which the outer catch handles.
                String resp = ((SoapPrimitive) envelope.getResponse()).toString();
                if (resp != null) {
                    // Passing false turns strict mode off, so XML elements or attributes that
                    // ActiveSchedules does not map are ignored rather than failing the read.
                    ActiveSchedules scheduleInstance = new Persister().read(ActiveSchedules.class, new StringReader(resp), false);
                    return scheduleInstance;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ActiveSchedules doInBackground(Void... voids) {
        ActiveSchedules activeSchedules = request();
        // When the call fails the active list is left untouched, so the manager keeps whatever it
        // held before.
        if (activeSchedules != null) {
            ScheduleManager.getInstance().setActiveList(activeSchedules.getInstances());
        }
        return activeSchedules;
    }
}
