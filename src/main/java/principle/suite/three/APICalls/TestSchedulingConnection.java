/*
 * Checks that the scheduling service can be reached with a TestSchedulingConnection SOAP call that
 * takes no parameters, and wraps the returned text as the flag of a new CommonSchedule. request is
 * static and blocking, so it can be called directly off the UI thread or through execute, where
 * doInBackground just delegates. Any exception or null response yields null.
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

public class TestSchedulingConnection extends AsyncTask<String, Void, CommonSchedule> {


    public static CommonSchedule request() {
        CommonSchedule schedule = null;

        try{
            String resp = null;
            SoapObject request = null;
            request = new SoapObject("http://appdadatabroker/", "TestSchedulingConnection");
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
            HttpTransportSE androidHTTPTransport = null;
            // Uses the configured medium timeout, or 20000 ms when no configuration object is set.
            if (AppUtil.configObj != null) {
                androidHTTPTransport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj.getMediumTimeOutInMs());
            } else {
                androidHTTPTransport = new HttpTransportSE(Constants.SERVER_URL, 20000);
            }
            try{



                androidHTTPTransport.call("http://appdadatabroker/TestSchedulingConnection", envelope);

                SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
                resp = soapPrimitive.toString();

                // Stores the raw response text unchanged; the caller decides what the flag means.
                if(resp != null){
                    schedule = new CommonSchedule();
                    schedule.setFlag(resp);
                    return schedule;
                }

            }catch(IOException e){
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected CommonSchedule doInBackground(String... params) {

        return request();
    }
}
