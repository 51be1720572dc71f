/*
 * Contract for sending a directory's logs; Uploader implements it.
 */
package com.obvovan.bflog.adapter.interfaces;

import java.io.File;

public interface IUploader {
    void upload(File targetDirectory);
}
