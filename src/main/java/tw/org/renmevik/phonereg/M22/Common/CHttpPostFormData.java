/*
 * Sends a map as a URL-encoded form POST and returns the response body as one string. Each
 * response line ends in '\r'. Any exception is logged and swallowed, so the caller gets whatever
 * was read before the failure, often an empty string.
 */
package tw.org.renmevik.phonereg.M22.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CHttpPostFormData {

    public static String httpConnectionPost(String strURL, Map<String, ?> map){

        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(strURL);

            StringBuilder formData = new StringBuilder();
            for( Map.Entry<String, ?> entry : map.entrySet() ) {
                // An ampersand goes between pairs, not before the first; e.g. {a=1, b="x y"}
                // becomes "a=1&b=x+y", with the order taken from the map's iteration.
                if( formData.length() != 0 ) formData.append('&');
                formData.append(URLEncoder.encode( entry.getKey(), "UTF-8" ) );
                formData.append('=');
                // String.valueOf turns a null value into the text "null" before encoding.
                formData.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8" ) );
            }
            // Content-Length is the count of UTF-8 bytes, which can exceed the character count for
            // non-ASCII text.
            byte[] formDataBytes = formData.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(formDataBytes.length));
            // Without setDoOutput, getOutputStream would fail and no body could be sent.
            connection.setDoOutput(true);

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(formDataBytes);

            // HttpURLConnection throws here for an HTTP error status, which jumps to the catch and
            // leaves the response empty.
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while( (line = reader. readLine()) != null ) {
                response.append(line);
                // readLine strips the line breaks, so each line is rejoined with '\r', including
                // after the last line.
                response.append('\r');
            }
            reader. close();

        }
        catch ( Exception e )
        {
            CCommonAPI.ELog("Error", e.toString());
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and failure, releasing the connection once the body has been read or
            // the attempt has failed.
            if ( connection != null){
                connection.disconnect();
            }
        }

        CCommonAPI.DLog("response", response.toString());

        return response.toString();
    }
}
