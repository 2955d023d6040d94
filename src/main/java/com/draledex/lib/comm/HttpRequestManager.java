/*
 * Performs blocking HTTP POST, GET and DELETE calls through an HttpURLConnection wrapped by
 * Firebase Performance, and returns the response body as a String. Each call adds a Bearer token
 * from UserLMS only for URLs containing the resource prefix. It measures the time from before
 * opening the connection to after reading the body, and reports that duration through
 * Send_Ga_Timing.sendTiming. Failures never reach callers as exceptions: each exception type is
 * mapped to a fixed JSON string with an ERROR key, so callers must inspect the returned text.
 * Being blocking, the methods must run off the Android main thread.
 */
package com.draledex.lib.comm;

import android.content.Context;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.stream.MalformedJsonException;
import com.draledex.R;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

public class HttpRequestManager {
    private String delimiter = "--";
    private String boundary = "----WebKitFormBoundary";

    /**
     * These error strings are returned in place of a body, so callers can parse success and
     * failure as JSON alike.
     */
    private static final String EXECPTION = "{\"ERROR\":\" Une erreur interne est survenue, veuillez réessayer plus tard.\"}";
    private static final String MALFORMED_URL = "{\"ERROR\":\" Erreur interne, url malformée.\"}";
    private static final String CONNECTION_TIME_OUT = "{\"ERROR\":\" Expiration du délai de connexion.\"}";
    /**
     * FILE_NOT_FOUNT and NONE_CONNECTION_FOUND are public so that other classes can refer to them.
     */
    public static final String FILE_NOT_FOUNT = "{\"ERROR\":\" Erreur interne, fichier non trouvé.\"}";
    private static final String MALFORMED_JSON = "{\"ERROR\":\" Erreur interne, JSON maformé.\"}";
    private static final String IO_EXECPTION = "{\"ERROR\":\" An error has occurred. Error MalformedURLException.\"}";
    public static final String NONE_CONNECTION_FOUND = "{\"ERROR\":\" Connexion impossible. Veuillez vérifier l"+ "'" +"état de votre connexion.\"}";


    public static final String SOURCE_UPLOAD_DOC = "doc";
    public static final String SOURCE_UPLOAD_AUDIO = "audio";

    /**
     * A null context yields false instead of being passed to ConnectivityHelper.
     */
    public static boolean isNetworkConnected(Context context){
        if (context != null) {
            return ConnectivityHelper.isConnectedToNetwork(context);
        }
        return false;
    }

    /**
     * Sends jsonContentBody as a UTF-8 JSON POST and returns the body as one string. A null body
     * sends an empty request body. Connect timeout is 15 s and read timeout 60 s.
     */
    public String sendPostRequest(Context context, String requestURL, String eventCategory , String jsonContentBody) {
        HttpURLConnection conn = null;
        try {
            Calendar c = Calendar.getInstance();
            long startTime = c.getTimeInMillis();
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/json");
            // Accept-Encoding is set for HTTP Request Header,
            // therefore the content will be sent in compressed format
            conn.setRequestProperty("Accept-Encoding", "gzip");

            // retrieve user token
            String mToken = UserLMS.getInstance(context).mToken;
            // The token is attached only when the URL contains the resource prefix and the token
            // is not empty, so it is not sent to other hosts.
            if (requestURL.contains(context.getString(R.string.PREFIX_LMS_URL)) && !mToken.equals("")) {
                conn.setRequestProperty("Authorization", "Bearer "+ mToken);
            }

            // The body must be written and flushed before getResponseCode, because asking for the
            // code completes the request.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            if (jsonContentBody != null) {
                writer.write(jsonContentBody);
            }
            writer.flush();
            writer.close();
            InputStream responseStream;
            // A 200 reads the normal stream. For the login URL, a 400, 401, 403 or 404 reads the
            // error stream, so the caller receives the server's own error JSON. Any other login
            // code returns EXECPTION. On any other URL, a non-200 code throws, the generic catch
            // maps it to EXECPTION, and no timing is reported.
            if (conn.getResponseCode() == 200) {
                responseStream = conn.getInputStream();
            } else {
                if (requestURL.endsWith(context.getString(R.string.LMS_LOGIN))) {
                    if ((conn.getResponseCode() == 403) || (conn.getResponseCode() == 404) || (conn.getResponseCode() == 401)) {
                        responseStream = conn.getErrorStream();
                    } else if (conn.getResponseCode() == 400) {
                        responseStream = conn.getErrorStream();
                    } else {
                        return EXECPTION;
                    }
                } else {
                    throw new RuntimeException("ERROR : HTTP error code : " + conn.getResponseCode());
                }
            }
            StringBuilder sb = new StringBuilder();
            String output;
            // If the data are gzipped, create the GZIPInputStream in order to decompress content
            if ("gzip".equals(conn.getContentEncoding()) ) {
                responseStream = new GZIPInputStream(responseStream);
            }
            InputStreamReader isr = new InputStreamReader(responseStream, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            // Lines are joined with no separator, unlike sendGetRequest, which keeps the newlines.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            conn.disconnect();
            Calendar c1 = Calendar.getInstance();
            // This is the elapsed duration, not a timestamp. For example, a start of 1000 and an
            // end of 1850 sends 850 ms. Only successful reads reach this point.
            long endTime = c1.getTimeInMillis() - startTime;
            Send_Ga_Timing.sendTiming(context, eventCategory, endTime, "");
            String maineResponseString = sb.toString();
            MyLogs.d(maineResponseString);
            sb.setLength(0);
            return  maineResponseString;

        } catch (MalformedURLException malformedEx) {
            MyLogs.d(malformedEx.toString());
            malformedEx.printStackTrace();
            return MALFORMED_URL;
        } catch (SocketTimeoutException e){
            MyLogs.d(e.toString());
            e.printStackTrace();
            return CONNECTION_TIME_OUT;
        } catch (FileNotFoundException e) {
            MyLogs.d(e.toString());
            e.printStackTrace();
            return FILE_NOT_FOUNT;
        } catch (MalformedJsonException e){
            MyLogs.d(e.toString());
            e.printStackTrace();
            return MALFORMED_JSON;
        } catch (EOFException e) {
            // An EOFException returns an empty string instead of an error JSON. It and the more
            // specific catches above are IOException subclasses, so they must come before the
            // IOException catch.
            return "";
        } catch (IOException e) {
            MyLogs.d(e.toString());
            e.printStackTrace();
            return IO_EXECPTION;
        } catch (Exception e){
            MyLogs.d(e.toString());
            e.printStackTrace();
            return EXECPTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Runs a GET (the connection's default method) with gzip support. For error codes,
     * getInputStream throws: 404 or 410 gives FileNotFoundException and so FILE_NOT_FOUNT, while
     * other codes of 400 and above give IOException and so IO_EXECPTION. No error body is ever
     * returned.
     */
    public String sendGetRequest(Context context, String requestURL, String eventCategory) {
        HttpURLConnection conn = null;
        try {
            Calendar c = Calendar.getInstance();
            long startTime = c.getTimeInMillis();

            URL url = new URL(requestURL);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Accept-Encoding is set for HTTP Request Header,
            // therefore the content will be sent in compressed format
            conn.setRequestProperty("Accept-Encoding", "gzip");
            // Request Header properties
            conn.setRequestProperty("Content-type", "application/json");
            // retrieve user token
            String mToken = UserLMS.getInstance(context).mToken;
            if (requestURL.contains(context.getString(R.string.PREFIX_LMS_URL)) && !mToken.equals("")) {
                conn.setRequestProperty("Authorization", "Bearer "+ mToken);
            }
            // For example, release "13", manufacturer "maker" and model "X1" give
            // "Android/13(Maker;X1)".
            conn.setRequestProperty("User-Agent", "Android/" + Build.VERSION.RELEASE + "(" + getDeviceName() + ")");
            InputStream dataInputStream = conn.getInputStream();

            // If the data are gzipped, create the GZIPInputStream in order to decompress content
            if ("gzip".equals(conn.getContentEncoding()) ) {
                dataInputStream = new GZIPInputStream(dataInputStream);
            }

            // Create the InputStreamReader for UTF-8 encoding
            InputStreamReader isr = new InputStreamReader(dataInputStream, "UTF-8");

            // Create the BufferedReader
            BufferedReader br = new BufferedReader(isr);

            // Read from BufferedReader
            String line;
            StringBuilder sb = new StringBuilder();

            // Read line per line into Stringbuilder
            if ((line = br.readLine()) != null) {
                sb.append(line);
                while ((line = br.readLine()) != null) {
                    sb.append("\n" + line);
                }
            }
            br.close();
            Calendar c1 = Calendar.getInstance();
            long endTime =  c1.getTimeInMillis() - startTime;
            Send_Ga_Timing.sendTiming(context, eventCategory, endTime, "");
            String maineResponseString = sb.toString();
            sb.setLength(0);
            return maineResponseString;

        } catch (MalformedURLException malformedEx) {
            malformedEx.printStackTrace();
            return MALFORMED_URL;
        } catch (SocketTimeoutException e){
            e.printStackTrace();
            return CONNECTION_TIME_OUT;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return FILE_NOT_FOUNT;
        } catch (MalformedJsonException e){
            e.printStackTrace();
            return MALFORMED_JSON;
        } catch (IOException e) {
            e.printStackTrace();
            return IO_EXECPTION;
        } catch (Exception e){
            e.printStackTrace();
            return EXECPTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends a DELETE with a 15 s read timeout, shorter than the 60 s used for POST and GET. No
     * gzip header is sent, and the reader uses the platform default charset. Error codes map to
     * error strings as in sendGetRequest.
     */
    public String sendDeleteRequest(Context context, String requestURL, String eventCategory) {
        HttpURLConnection conn = null;
        try {
            Calendar c = Calendar.getInstance();
            long startTime = c.getTimeInMillis();

            URL url = new URL(requestURL);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Content-type", "application/json");

            // retrieve user token
            String mToken = UserLMS.getInstance(context).mToken;
            if (requestURL.contains(context.getString(R.string.PREFIX_LMS_URL)) && !mToken.equals("")) {
                conn.setRequestProperty("Authorization", "Bearer "+ mToken);
            }
            conn.setRequestProperty("User-Agent", "Android/" +
                    Build.VERSION.RELEASE + "(" + getDeviceName() + ")");

            conn.getInputStream();

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line="";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();

            Calendar c1 = Calendar.getInstance();
            long endTime =  c1.getTimeInMillis() - startTime;
            Send_Ga_Timing.sendTiming(context, eventCategory, endTime, "");
            String maineResponseString = sb.toString();
            sb.setLength(0);
            return  maineResponseString;

        } catch (MalformedURLException malformedEx) {
            malformedEx.printStackTrace();
            return MALFORMED_URL;
        } catch (SocketTimeoutException e){
            e.printStackTrace();
            return CONNECTION_TIME_OUT;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return FILE_NOT_FOUNT;
        } catch (MalformedJsonException e){
            e.printStackTrace();
            return MALFORMED_JSON;
        } catch (IOException e) {
            e.printStackTrace();
            return IO_EXECPTION;
        } catch (Exception e){
            e.printStackTrace();
            return EXECPTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The case-sensitive startsWith check avoids repeating the maker. With manufacturer "maker",
     * model "maker X1" gives "Maker X1", while model "X1" gives "Maker;X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + ";" + model;
        }
    }

    /**
     * A null or empty input yields "". Only the first character changes: "maker" becomes "Maker",
     * and input already starting with an uppercase letter is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
