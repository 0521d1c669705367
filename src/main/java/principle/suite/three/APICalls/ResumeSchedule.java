/*
 * Sends a SOAP ResumeInstance call that resumes a suspended schedule instance for the active user
 * with a reason, and wraps the returned text in a CommonSchedule flag. The static request method
 * does the blocking work and can be called directly from a background thread. The AsyncTask form
 * only forwards its first two string arguments to it.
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
 * Class to call Resume Instance of Suspended Schedule
 */
public class ResumeSchedule extends AsyncTask<String, Void, CommonSchedule> {
    @Override
    protected CommonSchedule doInBackground(String... strings) {
        // Expects the instance id at index 0 and the reason at index 1.
        return request(strings[0], strings[1]);
    }

    /**
     * Returns null on any transport, parse or other exception, or when the reply is null, so the
     * caller cannot tell these cases apart.
     */
    public static CommonSchedule request(String scheduledInstanceID, String reason) {

        try {
            SoapObject request = new SoapObject("http://appdadatabroker/",
                    "ResumeInstance");

            request.addProperty("InstanceID", scheduledInstanceID);
            request.addProperty("UserID", AppUtil.activeUser.getId());
            request.addProperty("Reason", reason);
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // No timeout is passed to the transport, so the library's default applies.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    Constants.SERVER_URL);

            try {
                androidHttpTransport.call("http://appdadatabroker/ResumeInstance", envelope);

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

        return null;
    }
}
