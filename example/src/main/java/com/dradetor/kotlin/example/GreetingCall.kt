/*
 * Holds the caller's name, one instance per call scope.
 */
package com.dradetor.kotlin.example

import com.dradetor.client.scopes.CallScope

/** Request-scoped call state that must survive suspension across dispatcher threads. */
@CallScope
class GreetingCall {
    var name: String = ""
}
