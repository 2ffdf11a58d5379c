/*
 * Abstract base that fixes the response type to user activities data for its subclasses.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.UserActivitiesData;

public abstract class ActivityAction extends ServerAction<ServerResponse<UserActivitiesData>> {
}
