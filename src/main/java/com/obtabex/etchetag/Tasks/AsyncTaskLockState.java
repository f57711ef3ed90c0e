package com.obtabex.etchetag.Tasks;

import android.os.AsyncTask;

import com.obtabex.etchetag.View.SerrureConnectee.FragmentSerrureConnectee;

import java.lang.ref.WeakReference;

/**
 * Reads the state of a smart lock from its bridge: execute(url of /lockState). A 200 answer hands
 * the JSON body (success, state, stateName, batteryCritical, mode) to buttonReady, anything else
 * hands the status and a message to errorHandle. Nothing is called back once the task is
 * cancelled or the fragment is gone.
 */
public class AsyncTaskLockState extends AsyncTask<String, Void, LockBridgeRequest> {

    private final WeakReference<FragmentSerrureConnectee> fragmentReference;

    public AsyncTaskLockState(FragmentSerrureConnectee fragment) {
        this.fragmentReference = new WeakReference<>(fragment);
    }

    @Override
    protected LockBridgeRequest doInBackground(String... urls) {
        return LockBridgeRequest.get(urls[0]);
    }

    @Override
    protected void onPostExecute(LockBridgeRequest result) {
        FragmentSerrureConnectee fragment = fragmentReference.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        if (result.isOk()) {
            fragment.buttonReady(result.body);
        } else {
            fragment.errorHandle(String.valueOf(result.status), result.error);
        }
    }
}
