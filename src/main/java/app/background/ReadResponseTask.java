/*
 * Executes a pending request's HTTP session on a background thread and reads the body as text. It
 * reports that text and its status code to the RemoteClient on the main thread. A cancelled task
 * instead drops its request from the client's pending collection.
 */
package app.background;

import android.os.AsyncTask;

import http.HttpBody;
import http.HttpException;
import http.HttpResponse;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ReadResponseTask extends AsyncTask<Void, Void, String> {
    public final RemoteClient parent;
    public final PendingRequest request;
    public int statusCode = -1;

    public ReadResponseTask(RemoteClient remoteClient, PendingRequest pendingRequest) {
        this.parent = remoteClient;
        this.request = pendingRequest;
    }

    @Override // android.os.AsyncTask
    public final String doInBackground(Void[] voidArr) {
        HttpBody httpBody;
        HttpResponse httpResponse;
        String result = null;
        httpResponse = this.request.session;
        if (httpResponse == null) {
            return null;
        }
        httpResponse.transport.prepare();
        try {
            httpBody = httpResponse.execute();
        } catch (HttpException e) {
            this.statusCode = e.code;
            return e.getMessage();
        } catch (EOFException unused) {
            httpBody = null;
        } catch (IOException e2) {
            e2.printStackTrace();
            httpBody = null;
        }
        if (httpBody != null) {
            try {
                InputStream openStream = httpBody.openStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openStream));
                StringBuilder sb = new StringBuilder();
                try {
                    // Each line is followed by a newline, so a two-line body "a\nb" comes back as
                    // "a\nb\n".
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                        sb.append('\n');
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                    // A body cut short is no answer: the parent gets null, as for a failed execute.
                    return null;
                } finally {
                    try {
                        openStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                result = sb.toString();
                // The status is taken only after a full read, so a failed read leaves it at -1.
                this.statusCode = httpBody.statusCode;
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
        return result;
    }

    @Override // android.os.AsyncTask
    public final void onCancelled() {
        // AsyncTask calls either onCancelled or onPostExecute, so each request is either answered
        // or removed here.
        this.parent.pending.remove(this.request);
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(String str) {
        this.parent.onResponse(this.request, this.statusCode, str);
    }
}
