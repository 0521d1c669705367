/*
 * Starts a schedule through a SOAP StartSchedule call, passing the schedule, product, sublocation
 * and fixed item ids plus the active user's id, and parses the returned text into a
 * StartScheduleResponse. The static request method does the blocking work. The AsyncTask form
 * passes its first four string arguments through in that order.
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

/**
 * Class to call StartSchedule Ws
 */
public class StartSchedule extends AsyncTask<String, Void, StartScheduleResponse> {
    @Override
    protected StartScheduleResponse doInBackground(String... strings) {
        // Indexes 0 to 3 must hold the schedule, product, sublocation and fixed item ids, in that
        // order.
        return request(strings[0], strings[1], strings[2], strings[3]);
    }

    public static StartScheduleResponse request(String scheduledID, String productID, String sublocationID, String fixedItemID) {
        try {
            SoapObject request = new SoapObject("http://appdadatabroker/", "StartSchedule");   // Method Name

            request.addProperty("ScheduleID", scheduledID);
            request.addProperty("ProductID", productID);
            request.addProperty("SublocationID", sublocationID);
            request.addProperty("FixedItemID", fixedItemID);
            request.addProperty("UserID", AppUtil.activeUser.getId());

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // Uses the configured medium timeout, or 20000 ms (20 seconds) when no configuration
            // object is loaded yet.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, (AppUtil.configObj != null) ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);

            try {
                androidHttpTransport.call("http://appdadatabroker/StartSchedule", envelope);

                String resp = ((SoapPrimitive) envelope.getResponse()).toString();

                if (resp != null) {
                    StartScheduleResponse parsedResp = new StartScheduleResponse(resp);
                    return parsedResp;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any exception or on a null reply, so the caller gets null in both cases.
        return null;
    }
}
