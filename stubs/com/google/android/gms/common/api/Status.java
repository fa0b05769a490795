/*
 * Stand-in for Google Play services' Status, which no registry here serves: a status code, 0 for
 * success.
 */
package com.google.android.gms.common.api;

public class Status
{
    private final int statusCode;

    public Status(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public boolean isSuccess()
    {
        // Only 0 succeeds; Play services also counts negative codes.
        return this.statusCode == 0;
    }
}
