/*
 * Stand-in for Amazon's PurchaseResponse (a billing service: not rebuilt): the answer to a
 * purchase request, with its receipt when it succeeded.
 */
package com.amazon.device.iap.model;

public final class PurchaseResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt)
    {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestId getRequestId()
    {
        return this.requestId;
    }

    public RequestStatus getRequestStatus()
    {
        return this.requestStatus;
    }

    public Receipt getReceipt()
    {
        return this.receipt;
    }
}
