/*
 * Stand-in for Amazon's Receipt (a billing service: not rebuilt): the receipt of a purchase.
 */
package com.amazon.device.iap.model;

public final class Receipt
{
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku)
    {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId()
    {
        return this.receiptId;
    }

    public String getSku()
    {
        return this.sku;
    }
}
