package com.ixvoza.lib.sec.service;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.persistence.IDatabase;

/**
 * Uploads the stored event logs to the server.
 */
public interface IUploader {

    /**
     * Uploads all stored logs of the database to the server.
     *
     * @param database      the database holding the logs
     * @param configuration the configuration
     */
    void upload(IDatabase database, Configuration configuration);
}
