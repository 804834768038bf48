/*
 * Converts any Throwable from a REST call into a RetrofitException through from(). from() sorts
 * the error into a Kind and, for a 403 whose error body parses as JSON, keeps the parsed
 * ErrorObject.
 */
package com.melrizo.player.data.remote;

import com.google.gson.Gson;
import com.melrizo.player.vo.ErrorObject;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Failure of a REST call: a network error, an HTTP error (a 403 with an error body keeps that
 * body), or anything else, such as an empty answer, with the original error as cause.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        NETWORK,
        HTTP,
        HTTP_403_WITH_DATA,
        UNEXPECTED
    }

    private final Kind kind;
    private final ErrorObject errorResponse;

    private RetrofitException(Throwable cause, Kind kind, ErrorObject errorResponse) {
        // The message is taken from the cause, so the cause must not be null.
        super(cause.getMessage(), cause);
        this.kind = kind;
        this.errorResponse = errorResponse;
    }

    public static RetrofitException from(Throwable error) {
        if (error instanceof RetrofitException) {
            // Returned as is, so wrapping an error twice never nests one RetrofitException inside
            // another.
            return (RetrofitException) error;
        }
        if (error instanceof HttpException) {
            HttpException httpError = (HttpException) error;
            if (httpError.code() == 403 && httpError.response() != null
                    && httpError.response().errorBody() != null) {
                // A body that cannot be read or parsed, or that parses to null, falls through to
                // plain HTTP.
                try {
                    ErrorObject body = new Gson().fromJson(httpError.response().errorBody().string(),
                            ErrorObject.class);
                    if (body != null) {
                        return new RetrofitException(error, Kind.HTTP_403_WITH_DATA, body);
                    }
                } catch (Exception ignored) {
                }
            }
            return new RetrofitException(error, Kind.HTTP, null);
        }
        // An IOException means NETWORK; anything else not matched above is UNEXPECTED.
        return new RetrofitException(error, error instanceof IOException ? Kind.NETWORK : Kind.UNEXPECTED,
                null);
    }

    public Kind getKind() {
        return kind;
    }

    public ErrorObject getErrorResponse() {
        return errorResponse;
    }
}
