/*
 * Names the two HTTP request methods, GET and POST, as enum constants.
 */
package com.pritetec.loocator;

public enum ERequestType {
    GET, POST
}
