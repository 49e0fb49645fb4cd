/*
 * STAND-IN (stubs/): the engine's sign-in service, which is not in these
 * sources.  It answers authentication_get_system_token with a new token, and
 * no other command.
 */
package com.torrovo.nxj.bpm.engine.services;

import com.torrovo.nxj.bpm.util.UniqueId;

public class AuthenticationService {

    public static ServiceResponseObj handleRequest(ServiceRequestObj request) {
        if (!"authentication_get_system_token".equals(request.getCommand())) {
            return new ServiceResponseObj(405, "The command '" + request.getCommand() + "' is not an AuthenticationService command.");
        }
        ServiceResponseObj response = new ServiceResponseObj(200);
        response.setReturnValue("authentication_token", UniqueId.getId());
        return response;
    }
}
