/*
 * Loads the user's matches from /userLikes/getMatches with no parameters.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.MatchesData;
import tn.phoenix.api.data.ServerResponse;

public class MatchesAction extends ServerAction<ServerResponse<MatchesData>> {

    @Override
    public String getUrl() {
        return "/userLikes/getMatches";
    }
}
