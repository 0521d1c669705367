/*
 * Stops an active schedule instance through a SOAP StopInstance call, sending the instance id, the
 * active user's id and a reason, and wraps the raw reply in a CommonSchedule flag. The static
 * request method blocks on the network. The AsyncTask form passes its first two arguments, the
 * instance id and then the reason.
 */
package principle.suite.three.APICalls;

import android.os.AsyncTask;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * Class to call StopInstance of Active Schedule
 */
public class StopSchedule extends AsyncTask<String, Void, CommonSchedule> {
    @Override
    protected CommonSchedule doInBackground(String... strings) {
        return request(strings[0], strings[1]);
    }

    public static CommonSchedule request(String scheduledInstanceID, String reason) {
        try {
            SoapObject request = new SoapObject("http://appdadatabroker/",
                    "StopInstance");

            request.addProperty("InstanceID", scheduledInstanceID);
            request.addProperty("UserID", AppUtil.activeUser.getId());
            request.addProperty("Reason", reason);
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // The configured medium timeout applies, or 20000 ms when none is loaded, whereas
            // ResumeSchedule leaves the transport's default in place.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    Constants.SERVER_URL, (AppUtil.configObj != null) ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);

            try {
                androidHttpTransport.call("http://appdadatabroker/StopInstance", envelope);

                String flag = ((SoapPrimitive) envelope.getResponse())
                        .toString();
                if (flag != null) {
                    CommonSchedule result = new CommonSchedule();
                    result.setFlag(flag);
                    return result;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every failure path, and also a null reply, ends here, so callers receive null whenever
        // no flag could be read.
        return null;
    }
}
