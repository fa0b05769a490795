/*
 * Stand-in for Google Play services' PendingResult, which no registry here serves: the stand-in's
 * results are ready at once, so the callback gets it when it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R>
{
    private final R result;

    public PendingResult(R result)
    {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback)
    {
        callback.onResult(this.result);
    }
}
