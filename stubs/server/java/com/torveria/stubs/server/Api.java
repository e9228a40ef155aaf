/*
 * Handler groups put name-to-handler entries into a shared map and reach the shared State through
 * st().
 */
package com.torveria.stubs.server;

import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in backend (not the real server): a group of handlers for one area, each taking the call
 * and giving the reply's data or throwing Req.Fail.
 */
abstract class Api {
    abstract void register(Map<String, Function<Req, Object>> handlers);

    static State st() {
        return StubServer.state();
    }
}
