// Plain stand-in for Google Play Core's task (the app store's service is not served): a task that
// has already completed, with a result or with the exception it failed on.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT mResult;
    private final Exception mException;

    public Task(ResultT result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /**
     * Returns null on failure; Play Core's throws.
     */
    public ResultT getResult() {
        return mResult;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }
}
