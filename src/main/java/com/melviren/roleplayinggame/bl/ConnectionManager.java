/*
 * Sends form-encoded POST requests over HTTPS to a game server and returns the response body as
 * one string. Each sendRequest overload only picks the target URL (the main server, the shout-out
 * server, or one the caller gives) and hands off to callServerAction. callServerAction opens a
 * connection through getSecureConnection, writes the body built by parseParameters and reads the
 * reply. callAction is a separate plain fetch of any URL. I/O failures reach the caller as a
 * GWException that carries only the original message.
 */
package com.melviren.roleplayinggame.bl;

import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionManager {

    public static String sendRequest(String serverAction, HashMap<String, String> params) throws GWException {

        return callServerAction(CoreConstants.SERVER_URL, serverAction, params);
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException instead of falling back
     * to the main server.
     */
    public static String sendRequest(String serverAction, HashMap<String, String> params, Boolean shoutoutServer) throws GWException {
        if (shoutoutServer)
            return callServerAction(CoreConstants.URL_SHOUTOUT, serverAction, params);
        return callServerAction(CoreConstants.SERVER_URL, serverAction, params);
    }

    public static String sendRequest(String url, String serverAction, HashMap<String, String> params) throws GWException {

        return callServerAction(url, serverAction, params);
    }


    /**
     * This action handles all server request and responses.
     */
    private static String callServerAction(String url, String serverAction, HashMap<String, String> params) throws GWException {

        URL connectURL = null;
        BufferedReader inputBuffer = null;
        BufferedWriter outputBuffer = null;
        HttpsURLConnection conn = null;
        String xmlResponse = "";
        try {
            connectURL = new URL(url);

            // Method, headers and timeouts are set before connect is called, because request
            // properties can no longer be changed once the connection is open.
            conn = getSecureConnection(connectURL);

            conn.connect();


            outputBuffer = new BufferedWriter(new OutputStreamWriter(conn
                    .getOutputStream(), "UTF-8"));

            // The server action name gets ACTION_PREFIX and is sent as the PageName form field,
            // ahead of the caller's parameters.
            outputBuffer.write(parseParameters(CoreConstants.ACTION_PREFIX
                    + serverAction, params));
            outputBuffer.flush();

            String inputLine = "";
            inputBuffer = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));

            // Lines are joined without their line breaks, so a multi-line XML reply comes back as
            // one unbroken string.
            while ((inputLine = inputBuffer.readLine()) != null) {
                xmlResponse = xmlResponse.concat(inputLine);
            }

        } catch (MalformedURLException e) {
            throw new GWException(e.getMessage());
        } catch (UnknownHostException e) {
            throw new GWException(e.getMessage());
        } catch (SocketException e) {
            throw new GWException(e.getMessage());
        } catch (IOException e) {
            throw new GWException(e.getMessage());
        } catch (Exception e) {
            throw new GWException(e.getMessage());
        } finally {
            // Any exception while closing is swallowed, so it never replaces the GWException
            // already thrown or the response being returned.
            try {
                outputBuffer.close();
                inputBuffer.close();
                conn.disconnect();
            } catch (Exception e) {
            }
        }
        return xmlResponse;
    }

    private static HttpsURLConnection getSecureConnection(URL url) throws Exception {
        HttpsURLConnection con = null;
        // The platform's own socket factory and hostname verifier check the server's certificate
        // chain against the platform trust store, and its name.
        try {
            con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Every request carries the verification key and the device identifier as headers, on
            // top of the form body.
            con.addRequestProperty("VerificationKey", CoreConstants.VERIFICATION_KEY);
            con.addRequestProperty("uniqueIMSI", CoreConstants.DEVICE_IDENTIFIER);

            // Opening the connection may take up to 8 seconds. The read timeout is 90 seconds when
            // RESET_TIME_OUT is set and 30 seconds otherwise.
            con.setConnectTimeout(8000); //set the TimeOut...

            if (CoreConstants.RESET_TIME_OUT) {
                con.setReadTimeout(90000);
            } else {
                con.setReadTimeout(30000);
            }
            con.setDoInput(true);
            con.setDoOutput(true);

        } catch (Exception e) {
            throw e;
        }
        return con;
    }

    /**
     * Builds an application/x-www-form-urlencoded body: PageName comes first when action is
     * non-empty, then each key=value pair, joined by '&'. Only values are URL-encoded; keys are
     * appended as given, in HashMap iteration order. Example: action "Psync" with {a="b c"} gives
     * "PageName=Psync&a=b+c". With no params it gives "PageName=Psync&", ending in a separator.
     */
    private static String parseParameters(final String action,
                                          final HashMap<String, String> params)
            throws UnsupportedEncodingException {
        StringBuffer qString = new StringBuffer("");
        String[] keysArray = params.keySet().toArray(new String[0]);
        if (!action.equals("")) {
            qString.append("PageName=" + action + "&");
        }
        for (int i = 0; i < keysArray.length; i++) {
            String encodedKey = URLEncoder.encode(params.get(keysArray[i]),
                    "UTF-8");
            qString.append(keysArray[i] + "=" + encodedKey);
            if (i < keysArray.length - 1) {
                qString.append("&");
            }

        }
        return qString.toString();
    }


    /**
     * Fetches any URL with the connection's default method and returns the body lines joined into
     * one string. Only a 10-second connect timeout is set here; no read timeout is set.
     */
    public static String callAction(String url) throws GWException {

        String xmlResponse = "";
        try {
            URLConnection connection = new URL(url).openConnection();

            connection.setConnectTimeout(10000);

            BufferedReader in = new BufferedReader(new InputStreamReader(connection
                    .getInputStream()));
            String inputLine;

            while ((inputLine = in.readLine()) != null)
                xmlResponse = xmlResponse.concat(inputLine);
            in.close();
        } catch (MalformedURLException e) {
            throw new GWException(e.getMessage());
        } catch (IOException e) {
            throw new GWException(e.getMessage());
        }
        return xmlResponse;
    }
}
