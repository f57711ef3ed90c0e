/*
 * Handles the app's HTTP traffic with OkHttp, plus two HttpURLConnection download paths. Most
 * OkHttp calls build a new client each time and add a user-agent interceptor fed by the Parameters
 * singleton. The GET helpers and the form wrapper return "" on any failure. The JSON and map POST
 * methods throw UrlConnectionException carrying the HTTP status. downloadFileFromUrl saves a
 * binary file under an APK folder on external storage. downloadFileContentFromUrl reads a remote
 * text file, or one entry of a remote zip, while an InterruptThread watches the connection.
 */
package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Model.DomatelRest.UserAgentInterceptor;
import com.obtabex.etchetag.Model.Parameters;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public final  class HttpUtility {
    private static final String LOG_TAG = HttpUtility.class.getSimpleName();

    /**
     * 300000 ms is five minutes. The same value serves as OkHttp millisecond timeouts,
     * HttpURLConnection timeouts and the InterruptThread delay.
     */
    public static final int CONNECTION_TIMEOUT=300000;
    public static final int SOCKET_TIMEOUT=300000;

    /**
     * Carries an HTTP status for callers. The code stays 0 unless setCode is called, and the
     * private connection helper sets -1 when no status could be read.
     */
    public static class UrlConnectionException extends IOException
    {
        private int mCode;

        public int getCode() {
            return mCode;
        }

        public void setCode(int vCode) {
            this.mCode = vCode;
        }
    }

    /**
     * Returns the number of bytes written. It returns 0 for a null context, for missing external
     * storage and for any exception, so an empty download also reads as 0.
     */
    public static long downloadFileFromUrl(URL url, String fileNameDest, Context context){
        if (context==null)return 0;
        DataInputStream dataInputStream = null;
        long nbByteDownloaded = 0;
        try {
            // The stream opens before the storage check, so the early return at 205 still relies
            // on the finally block to close it.
            dataInputStream = new DataInputStream(url.openStream());
            File file = Environment.getExternalStorageDirectory();
            if (file == null){
                Log.e("etchetag", LOG_TAG + " / unzipApkFile - External storage not accessible");
                return 0;
            }
            File dir2 = new File(file, "APK");
            if (!dir2.exists()){
                // The result of mkdir is not checked. If the folder is missing, creating the
                // FileOutputStream throws FileNotFoundException and the method returns 0.
                dir2.mkdir();
            }
            File outputFile =new File(dir2, fileNameDest);

            // The old file is removed so the new download fully replaces it.
            if (outputFile.exists()){
                outputFile.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(  outputFile)) {

                byte[] b = new byte[1024];
                int nb;
                // read returns -1 at end of stream, which stops the loop. Each pass copies at most
                // 1024 bytes.
                while ((nb = dataInputStream.read(b)) > 0) {
                    fos.write(b, 0, nb);
                    nbByteDownloaded+=nb;
                }
                fos.flush();
            }
        } catch(FileNotFoundException fnfe){
            fnfe.printStackTrace();
            return 0;
        }catch(IOException ioe){
            ioe.printStackTrace();
            return 0;
        }catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        finally {
            if (dataInputStream != null){
                try {
                    dataInputStream.close();
                } catch (IOException error) {
                    Log.e("echetag", LOG_TAG + "/downloadFileFromUrl "+ error);
                }
            }
        }
        return nbByteDownloaded;
    }

    /**
     * Runs a synchronous GET with 15-second timeouts and the user-agent interceptor. It returns
     * the body text, or "" on a non-2xx status, a missing body or any exception, so it must not
     * run on the main thread.
     */
    public static String getStringFromUrl(String url) {
        String result = "";

        Parameters mParam = Parameters.getInstance();
        UserAgentInterceptor mMyUserAgentInterceptor = new UserAgentInterceptor(
                mParam.getCodeService(),
                mParam.getAckIdToString());

        OkHttpClient mClient = new OkHttpClient.Builder()
                .addInterceptor(mMyUserAgentInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        Request mRequest = new Request.Builder()
                .url(url)
                .get()
                .build();

        Call mCall = mClient.newCall(mRequest);

        try {
            Response mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                Log.e("HttpClient", "getStringFromUrl - Réponse serveur non valide: " + mResponse.code());
                // The error response is closed by hand. On success, body.string() reads the body
                // to its end and closes it.
                mResponse.close();
                return "";
            }

            ResponseBody body = mResponse.body();
            if (body != null) {
                result = body.string();
            }
        } catch (IOException e) {
            Log.e("HttpClient", "getStringFromUrl - IOException: " + e.getMessage());
            result = "";
        } catch (Exception e) {
            Log.e("HttpClient", "getStringFromUrl - Exception: " + e.getMessage());
            result = "";
        }

        return result;
    }

    /**
     * Returns the Base64 of "user:password" without the "Basic " prefix. For example, "a" and "b"
     * give "a:b", which encodes to "YTpi". It returns "" if either part is null or empty.
     */
    public static String getAuthorizationUserPasswordEncoded(String user,String password){
        if ((user==null) ||(user.length()<=0)) {
            Log.e("etchetag", LOG_TAG + " / getBasicAuthorizationHeader: user null or empty");
            return "";
        }
        if ((password==null) ||(password.length()<=0)) {
            Log.e("etchetag", LOG_TAG + " / getBasicAuthorizationHeader: password null or empty");
            return "";
        }

        String authorizationString=user + ":" + password;
        // Base64.NO_WRAP adds no line break, so none ends up in the header.
        return Base64.encodeToString(authorizationString.getBytes(),Base64.NO_WRAP);
    }

    /**
     * Adds no interceptor, so the only extra headers are the caller's. Although it declares
     * IOException, failures from the call are caught and give "".
     */
    public static String getStringFromUrlWithHeader(String url, Map<String, String> headers) throws IOException {
        String result = "";

        // Build a new client
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        // Build a new request custom headers and URL
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .get();

        // Header Addition
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Headers are added in map iteration order.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request mRequest = requestBuilder.build();

        // Exec Call
        Call mCall = mClient.newCall(mRequest);

        try {
            Response mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                Log.e("HttpClient", "getStringFromUrlWithHeaderMap - Réponse serveur non valide: " + mResponse.code());
                mResponse.close();
                return "";
            }

            ResponseBody body = mResponse.body();
            if (body != null) {
                result = body.string();
            }
        } catch (IOException e) {
            Log.e("HttpClient", "getStringFromUrlWithHeaderMap - IOException: " + e.getMessage());
            result = "";
        } catch (Exception e) {
            Log.e("HttpClient", "getStringFromUrlWithHeaderMap - Exception: " + e.getMessage());
            result = "";
        }

        return result;
    }

    /**
     * POST variants throw UrlConnectionException on a non-2xx status, carrying the code, and use
     * the 5-minute timeouts. Try-with-resources closes the response after its body is read.
     */
    public static String getStringFromUrlWithHeaderAndPostJsonObject(String urlString,
                                                                     Map<String, String> header,
                                                                     @NonNull JSONObject vJson) throws IOException {

        // The interceptor values are read from Parameters at each call, so changes to them apply
        // to the next request.
        Parameters mParam = Parameters.getInstance();
        UserAgentInterceptor mMyUserAgentInterceptor = new UserAgentInterceptor(
                mParam.getCodeService(),
                mParam.getAckIdToString());

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(mMyUserAgentInterceptor)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");


        RequestBody body = null;
        // An empty JSONObject is sent as an empty body, not as "{}".
        if ((vJson != null) && (vJson.length() > 0)) {
            body = RequestBody.create(JSON, vJson.toString());
        } else {
            body = RequestBody.create(JSON, "");
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(urlString)
                .post(body);

        if (header != null && !header.isEmpty()) {
            // Added custom http headers
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Build the request
        Request request = requestBuilder.build();

        // Get the response
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // The exception message is null; only the code tells callers why the call failed.
                UrlConnectionException exception = new UrlConnectionException();
                exception.setCode(response.code());
                throw exception;
            }
            ResponseBody responseBody = response.body();
            if (responseBody!=null){
               return responseBody.string();

            }else{
                return "";
            }
        }
    }

    /**
     * Sends postData as an application/x-www-form-urlencoded body. FormBody encodes each name and
     * value, in map iteration order. Null or empty postData sends an empty form.
     */
    public static String getStringFromUrlWithHeaderAndPostData(String urlString,
                                                               Map<String, String> header,
                                                               Map<String, String> postData) throws IOException {

        Parameters mParam = Parameters.getInstance();
        UserAgentInterceptor mMyUserAgentInterceptor = new UserAgentInterceptor(
                mParam.getCodeService(),
                mParam.getAckIdToString());

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(mMyUserAgentInterceptor)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        if (postData != null && !postData.isEmpty()) {
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        RequestBody formBody = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(urlString)
                .post(formBody);

        if (header != null && !header.isEmpty()) {
            // Added custom http headers
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Build the request
        Request request = requestBuilder.build();

        // Get the response
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                UrlConnectionException exception = new UrlConnectionException();
                exception.setCode(response.code());
                throw exception;
            }
            ResponseBody responseBody = response.body();
            if (responseBody !=null)
            {
                return responseBody.string();
            }else
            {
                return "";
            }

        }
    }
    /**
     * Form POST of the given name/value pairs, with the user-agent interceptor and the 5-minute
     * timeouts. Like getStringFromUrl it returns "" on a non-2xx status, a missing body or any
     * exception.
     */
    public static String getStringFromUrlWithPOSTDatas(String url, List<NameValuePair> postDatas) {
        // LinkedHashMap keeps the list order. A repeated name keeps its first position but takes
        // the later value, so only one field per name is sent.
        Map<String, String> postData = new LinkedHashMap<>();
        if (postDatas != null) {
            for (NameValuePair pair : postDatas) {
                // FormBody refuses null values; a null value is sent as an empty field
                postData.put(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }

        try {
            // Passing null headers skips the header loop. A UrlConnectionException from a non-2xx
            // status is caught here and becomes "".
            return getStringFromUrlWithHeaderAndPostData(url, null, postData);
        } catch (Exception e) {
            Log.e("HttpClient", "getStringFromUrlWithPOSTDatas - Exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * Starts an InterruptThread on the connection for CONNECTION_TIMEOUT, then reads the status
     * and the body. For error statuses getInputStream throws, and that IOException becomes a
     * UrlConnectionException carrying the status. The code is -1 if getResponseCode itself failed.
     * The outer finally stops the watcher and disconnects on every path.
     */
    private static String getStringFromUrlConnectionWithErrorCode(HttpURLConnection urlConnection) throws UrlConnectionException {
        int responseCode = -1;
        String stringResult = "";
        InputStream instream = null;
        InterruptThread mInterruptThread = new InterruptThread(urlConnection, HttpUtility.CONNECTION_TIMEOUT);
        try {
            try {
                new Thread(mInterruptThread).start();
                responseCode = urlConnection.getResponseCode();
                instream = urlConnection.getInputStream();
                stringResult = convertStreamToString(instream);
            } catch (IOException e) {
                UrlConnectionException exception = new UrlConnectionException();
                exception.setCode(responseCode);
                throw exception;
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException error) {
                        Log.e("etchetag", LOG_TAG + "/getStringFromUrlConnectionWithErrorCode " + error);
                    }
                }
            }
        } finally {
            mInterruptThread.stop();
            urlConnection.disconnect();
        }
        return stringResult;
    }
    /**
     * Reads UTF-8 lines and adds "\n" after each, so "a\r\nb" becomes "a\nb\n". After a read error
     * it returns the text read so far. It never closes the stream, which lets the zip loop below
     * move on to the next entry.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " convertStreamToString - Exception: " + e);
        }
        return sb.toString();
    }



    public static String getFileExtension(String filename ) {
        // Keeps the dot: "a.b.txt" gives ".txt", and "README" gives "".
        int dotPos = filename.lastIndexOf(".");
        if (dotPos == -1)
            return "";
        else {
            return filename.substring(dotPos);
        }
    }

    public static String removeExtension(String filename ) {
        // Cuts at the last dot: "a.b.txt" gives "a.b", and ".zip" gives "".
        int sepPos = filename.lastIndexOf(".");
        if (sepPos >= 0){
            return filename.substring( 0, sepPos );
        }else {
            return filename;
        }

    }

    /**
     * If fileToExtract ends in ".zip", the download is read as a zip, and the first entry whose
     * name, minus its extension, matches fileToExtract minus its extension (ignoring case) is
     * returned as text. For example, "Tags.zip" matches an entry named "tags.csv", but not
     * "dir/tags.csv". Other names return the whole body. It returns "" if nothing matches or any
     * error occurs.
     */
    public static String downloadFileContentFromUrl(String fileUrl, String fileToExtract){
        HttpURLConnection connection=null;
        InputStream input = null;
        ZipInputStream zipInput=null;
        String content = "";
        InterruptThread interruptThread=null;
        boolean isZippedFile = getFileExtension(fileToExtract).equalsIgnoreCase(".zip");
        String filenameWithoutExt = removeExtension(fileToExtract);

        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(SOCKET_TIMEOUT);
            // The watcher starts before connect(), so a stalled connect is also covered. It is
            // stopped in the finally block.
            interruptThread  = new InterruptThread(connection, CONNECTION_TIMEOUT);
            new Thread(interruptThread).start();
            connection.connect();
            input = connection.getInputStream();
            if (isZippedFile == true) {
                //We transform the input stream in Zip Input Stream
                zipInput = new ZipInputStream(input);
                boolean trouve = false;
                ZipEntry entry = zipInput.getNextEntry();
                while (entry != null && (!trouve)) {
                    String zipFileNameWithExt = entry.getName();
                    String zipFileNameWithoutExt = removeExtension(zipFileNameWithExt);
                    if (zipFileNameWithoutExt.equalsIgnoreCase(filenameWithoutExt)) {
                        trouve = true;
                        Log.v("etchetag", "HttpUtility: zip content found -- start extraction...");
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // only that entry's text is read.
                        content  = convertStreamToString(zipInput);
                    }
                    entry = zipInput.getNextEntry();
                }
            } else {
                content = convertStreamToString(input);
            }
        }catch(IOException ioe)
        {
            Log.e("etchetag", LOG_TAG + " /downloadFileContentFromUrl- Exception: " + ioe);
        }
        catch(Exception e)
        {
            Log.e("etchetag", LOG_TAG + " /downloadFileContentFromUrl - Exception: " + e);
        }
        finally {
            // The zip stream is closed before the raw input it wraps, and the connection is
            // released before the watcher is stopped.
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (IOException e) {
                    Log.e("etchetag", LOG_TAG + "/downloadFileContentFromUrl: " + e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("etchetag", LOG_TAG + "/downloadFileContentFromUrl: " + e);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
            if (interruptThread != null) {
                //Stop interrupt thread
                interruptThread.stop();
            }
        }

        return content;

    }
}
