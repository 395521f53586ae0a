package com.quaveza.gcenter.common.beans;

/**
 * The answer to a real-name submit. edition_cert_status: 0 passed, 1 rejected, 2 under review,
 * 3 not filled in, 4 not applicable (this edition has no anti-addiction duty).
 */
public class GCSaveIdModel {
    public int edition_cert_status;
}
