/*
 * Performs blocking HTTP calls through HttpURLConnection and reports each outcome as a JSONObject
 * instead of throwing. downloadFile and sendRequest both first build a URL-encoded query string.
 * They then open and configure a connection for the given method, write a JSON body for POST and
 * PUT, and read either the input stream or, after an IOException, the error stream. downloadFile
 * streams the body into a file in the app's private storage, while sendRequest collects it as text
 * that requestArray and requestObject then parse. The connection, output stream and builders are
 * instance fields replaced on every call, so concurrent calls on one instance would overwrite each
 * other's state.
 */
package app.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {

    /**
     * Set by every request method before connecting and kept only until the next call replaces it.
     */
    URL url;
    /**
     * The connection of the most recent call; it is used again after setup to fetch the response,
     * and each request method disconnects it at the end.
     */
    HttpURLConnection connection;
    DataOutputStream outputStream;

    StringBuilder responseBuilder;
    StringBuilder queryBuilder;
    /**
     * Used in three places: URL-encoding query values, the Accept-Charset header, and turning the
     * JSON body into bytes.
     */
    String charset = "UTF-8";
    String contentType = "application/json";

    /**
     * Hold the last value parsed by requestObject and requestArray respectively; each successful
     * parse replaces them.
     */
    JSONObject parsedObject = null;
    JSONArray parsedArray = null;

    /**
     * Sends the request, then saves the response body as downloads/fileName under the app's files
     * directory, replacing any file of that name. On success it returns Status "OK" with a fixed
     * StatusMessage. On an error response it returns Status "Error", the server's error body as
     * StatusMessage and the exception trace as Stacktrace. queryStringVariables must not be null,
     * since its keys are iterated unconditionally.
     */
    public JSONObject downloadFile(String urlString, String method, HashMap queryStringVariables, JSONObject jsonData, Context context, String fileName){

        JSONObject fileDownloadResult = new JSONObject();

        String query;
        String queryVarJson;
        queryBuilder = new StringBuilder();

        // count puts "&" only between pairs, so {a="x y", b="1"} becomes "a=x+y&b=1", in whatever
        // order the HashMap yields. Keys are appended as given; only values are encoded.
        int count = 0;
        for (String key : (Set<String>) queryStringVariables.keySet()) {

            try {
                if (count != 0) {
                    queryBuilder.append("&");
                }
                // Each value is cast to String, so a value of another type throws
                // ClassCastException, which this catch does not handle.
                queryBuilder.append(key).append("=").append(URLEncoder.encode((String) queryStringVariables.get(key), charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            count++;
        }

        // The method name is compared case-sensitively. For POST the query built above is not
        // sent; only jsonData travels, as the body.
        if (method.equals("POST")) {

            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("AppSource", "app");
                // POST waits at most 10 seconds for response data and 15 seconds to connect.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.connect();
                // jsonData must be non-null here; its compact JSON text becomes the whole request
                // body.
                queryVarJson = jsonData.toString();

                outputStream = new DataOutputStream(connection.getOutputStream());
                // The body is encoded with charset, so every character is sent intact.
                outputStream.write(queryVarJson.getBytes(charset));
                outputStream.flush();
                // Closing the stream ends the body; the response is read further down from the
                // same connection.
                outputStream.close();

            } catch (IOException e) {
                // A failure during setup is only printed; execution still goes on to read the
                // response below.
                e.printStackTrace();
            }

        } else if (method.equals("GET")) {

            // The "?" is added only when at least one pair was built, so an empty map leaves the
            // URL unchanged.
            if(queryBuilder.length() != 0) {
                query = queryBuilder.toString();
                urlString = urlString + "?" + query;
            }

            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("App-Request", "true");
                // Only a connect timeout is set for GET; the read timeout keeps the connection's
                // default.
                connection.setConnectTimeout(15000);
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // getInputStream throws IOException when the server answers with an error status (400 or
        // above), which sends control to the catch that reads the error stream instead.
        try {
            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());

            ContextWrapper contextWrapper = new ContextWrapper(context);
            File directory = contextWrapper.getFilesDir();

            // mkdir creates a single directory level, which is enough because getFilesDir returns
            // an existing directory.
            String dirPath = directory.getPath() + "/downloads";
            File fileDir = new File(dirPath);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            File fileHandle = new File(fileDir.getPath(), fileName);

            // Deleting first ensures the file that remains afterwards is either the new download
            // or nothing.
            if(fileHandle.exists()){
                fileHandle.delete();
            }

            OutputStream output = new FileOutputStream(fileHandle.getPath());
            // complete becomes true only after the whole stream was copied; the finally block
            // relies on it to remove a partial file if reading or writing threw.
            boolean complete = false;

            try {
                byte data[] = new byte[1024];
                int count1;
                // read returns -1 at end of stream, and each call yields at most 1024 bytes. For
                // instance, a 2500-byte body could be written as 1024, 1024 and 452 bytes.
                while ((count1 = input.read(data)) > 0) {
                    output.write(data, 0, count1);
                }
                complete = true;
            } finally {
                output.close();
                if (!complete) {
                    fileHandle.delete();
                }
            }

            try {
                fileDownloadResult.put("Status", "OK");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                fileDownloadResult.put("StatusMessage", "File downloaded successfully. Check AppSociety folder on your phone.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // Reads the server's error body. Lines are joined without separators, so a multi-line
            // body comes back as one line.
            InputStream errorStream = new BufferedInputStream(connection.getErrorStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
            responseBuilder = new StringBuilder();
            String errorLine;

            try{
                while((errorLine = reader.readLine()) != null){
                    responseBuilder.append(errorLine);
                }
            }catch(IOException f){
                f.printStackTrace();
            }

            String errorResponse = responseBuilder.toString();

            try {
                fileDownloadResult.put("Status", "Error");
            } catch (JSONException f) {
                f.printStackTrace();
            }

            try {
                fileDownloadResult.put("StatusMessage", errorResponse);
            } catch (JSONException f) {
                f.printStackTrace();
            }

            try {
                // Log.getStackTraceString renders the complete trace of the exception as text.
                fileDownloadResult.put("Stacktrace", Log.getStackTraceString(e));
            } catch (JSONException f) {
                f.printStackTrace();
            }

        }

        // Runs after both the success and error branches, so the connection is released either
        // way.
        connection.disconnect();

        return fileDownloadResult;

    }

    /**
     * Same request flow as downloadFile, plus DELETE (parameters in the URL) and PUT (JSON body
     * with a read timeout). Success returns Status "OK" and the response text under Result. An
     * error status returns Status "Error" and a Stacktrace entry, with no Result.
     */
    public JSONObject sendRequest(String urlString, String method, HashMap queryStringVariables, JSONObject jsonData, Context context){

        JSONObject requestResult = new JSONObject();

        String query, queryVarJson;

        queryBuilder = new StringBuilder();

        int count = 0;
        for (String key : (Set<String>) queryStringVariables.keySet()) {

            try {
                if (count != 0) {
                    queryBuilder.append("&");
                }
                queryBuilder.append(key).append("=").append(URLEncoder.encode((String) queryStringVariables.get(key), charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            count++;
        }

        if (method.equals("POST")) {

            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", charset);
                // POST sends the AppSource header, while GET, DELETE and PUT send App-Request
                // instead.
                connection.setRequestProperty("AppSource", "app");
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.connect();
                queryVarJson = jsonData.toString();

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(queryVarJson.getBytes(charset));
                outputStream.flush();
                outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (method.equals("GET")) {

            if(queryBuilder.length() != 0) {
                query = queryBuilder.toString();
                urlString = urlString + "?" + query;
            }

            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("App-Request", "true");
                connection.setConnectTimeout(15000);
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (method.equals("DELETE")) {

            // DELETE carries its parameters like GET does: in the URL, never in a body.
            if(queryBuilder.length() != 0) {
                query = queryBuilder.toString();
                urlString = urlString + "?" + query;
            }

            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setRequestMethod("DELETE");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("App-Request", "true");
                connection.setConnectTimeout(15000);
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (method.equals("PUT")) {

            try {
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("App-Request", "true");
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.connect();
                queryVarJson = jsonData.toString();

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(queryVarJson.getBytes(charset));
                outputStream.flush();
                outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {

            InputStream in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            responseBuilder = new StringBuilder();
            String line;

            // Line breaks are dropped while joining. JSON stays parseable, because newlines
            // outside strings are only whitespace there.
            while((line = reader.readLine()) != null){
                responseBuilder.append(line);
            }

            // Logs the full response body at debug level under the tag InternetData.
            Log.d("InternetData", "result: " + responseBuilder.toString());

            try {
                requestResult.put("Status", "OK");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                requestResult.put("Result", responseBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            InputStream errorStream = new BufferedInputStream(connection.getErrorStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
            responseBuilder = new StringBuilder();
            String errorLine;

            try{
                while((errorLine = reader.readLine()) != null){
                    responseBuilder.append(errorLine);
                }
            }catch(IOException f){
                f.printStackTrace();
            }

            String errorResponse = responseBuilder.toString();

            try {
                requestResult.put("Status", "Error");
            } catch (JSONException f) {
                f.printStackTrace();
            }

            try {
                requestResult.put("Stacktrace", e.getStackTrace().toString());
            } catch (JSONException f) {
                f.printStackTrace();
            }

        }

        connection.disconnect();

        return requestResult;
    }

    /**
     * Passes every argument straight to downloadFile and returns its result unchanged.
     */
    public JSONObject fetchFile(String urlString, String method, HashMap queryStringVariables, JSONObject jsonData, Context context, String fileName){
        return downloadFile(urlString, method, queryStringVariables, jsonData, context, fileName);
    }

    /**
     * Parses the Result text from sendRequest into a JSONArray. An error status, a missing Result
     * or text that is not an array all yield an empty array, so an empty result does not tell
     * failure apart from no data.
     */
    public JSONArray requestArray(String urlString, String method, HashMap queryStringVariables, JSONObject jsonData, Context context){

        JSONObject requestResult = sendRequest(urlString, method, queryStringVariables, jsonData, context);

        JSONArray result = new JSONArray();

        try {
            // If Status is absent, getString throws and the outer catch leaves the empty array as
            // the result.
            if (!requestResult.getString("Status").equals("Error")) {
                try {
                    parsedArray = new JSONArray(requestResult.get("Result").toString());
                    result = parsedArray;
                } catch (JSONException e) {
                    Log.e("InternetData", "Error parsing data " + e.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Parses the Result text from sendRequest into a JSONObject. Any error status or parse failure
     * yields a new empty object instead of throwing.
     */
    public JSONObject requestObject(String urlString, String method, HashMap queryStringVariables, JSONObject jsonData, Context context){

        JSONObject requestResult = sendRequest(urlString, method, queryStringVariables, jsonData, context);

        JSONObject result = new JSONObject();

        try {
            if (!requestResult.getString("Status").equals("Error")) {
                try {
                    parsedObject = new JSONObject(requestResult.getString("Result"));
                    result = parsedObject;
                } catch (JSONException e) {
                    Log.e("InternetData", "Error parsing data " + e.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
