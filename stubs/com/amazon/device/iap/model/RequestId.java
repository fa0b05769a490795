/*
 * Stand-in for Amazon's RequestId (a billing service: not rebuilt): a unique id for each request.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId
{
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString()
    {
        return this.id;
    }
}
