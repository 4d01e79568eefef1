package com.lanrelio.nursingclient.util;

/**
 * The user's context on the notice screen; it holds nothing yet.
 */
public class UserContext {
}
