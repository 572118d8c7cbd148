package task;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Runs a loader off the main thread and hands its list to a callback on the main thread.
 */
public class LoadMediaTask extends AsyncTask<Void, Void, ArrayList> {
    public interface Loader {
        ArrayList load();
    }

    public interface Callback {
        void onLoaded(ArrayList result);
    }

    private Loader loader;
    private Callback callback;

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList doInBackground(Void... voids) {
        return loader.load();
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        if (callback != null) callback.onLoaded(result);
    }
}
