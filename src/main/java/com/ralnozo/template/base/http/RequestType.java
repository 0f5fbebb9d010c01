/*
 * Names the four request methods GET, POST, DELETE and PUT.
 */
package com.ralnozo.template.base.http;

public enum RequestType {
    GET,POST,DELETE,PUT
}
