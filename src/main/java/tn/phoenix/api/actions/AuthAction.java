/*
 * Abstract base that fixes the response type to auth data for login-style actions.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.AuthData;
import tn.phoenix.api.data.ServerResponse;

public abstract class AuthAction extends ServerAction<ServerResponse<AuthData>> {

}
