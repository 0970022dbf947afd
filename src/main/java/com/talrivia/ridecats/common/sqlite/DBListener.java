package com.talrivia.ridecats.common.sqlite;

/**
 * DBListener interface is required to handle the DB's response.
 * triggered when the DB returns some data as a response.
 */
public interface DBListener {
    /**
     * Sends the response object received from DB.
     *
     * @param dbData received response data.
     * @param code   identifier.
     */

    void onDBReceived(Object dbData, int code);
}
