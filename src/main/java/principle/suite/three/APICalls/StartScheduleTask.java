/*
 * Starts a single scheduled task through a SOAP StartScheduledTask call and parses the returned
 * text into a StartScheduleResponse. Only the task id is sent. The static request method does the
 * blocking work, and the AsyncTask form forwards its first argument to it.
 */
package principle.suite.three.APICalls;

import android.os.AsyncTask;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.input.parsing.StartScheduleResponse;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * Class to call StartSchedule Ws of a Task
 */
public class StartScheduleTask extends AsyncTask<String, Void, StartScheduleResponse> {
    @Override
    protected StartScheduleResponse doInBackground(String... strings) {
        return request(strings[0]);
    }

    public static StartScheduleResponse request(String scheduledTaskID) {
        try {
            SoapObject request = new SoapObject("http://appdadatabroker/", "StartScheduledTask");   // Method Name

            // Add required properties here
            request.addProperty("ScheduledTaskID", scheduledTaskID);
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // The timeout comes from the medium setting, falling back to 20000 ms when the
            // configuration object is null.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, (AppUtil.configObj != null) ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);
            try {

                androidHttpTransport.call("http://appdadatabroker/StartScheduledTask", envelope);

                String resp = ((SoapPrimitive) envelope.getResponse()).toString();

                if (resp != null) {
                    Utils.print("startScheduledTask: " + resp);
                    StartScheduleResponse parsedResp = new StartScheduleResponse(resp);
                    return parsedResp;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A connection reset reported by the socket becomes a response built from the
                // string "2" instead of null. Other IO errors fall through to the null return
                // below.
                if (e.getMessage().contains("Connection reset by peer"))
                    return new StartScheduleResponse("2");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null here covers XML errors, other exceptions, IO errors other than a reset, and a null
        // reply.
        return null;
    }
}
