/*
 * Holds three action buttons, wink, favorite and message, each reduced to one activated flag.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class Buttons {

    /**
     * A button absent from the JSON leaves its getter returning null rather than a Button.
     */
    @Expose
    private Button wink;

    @Expose
    private Button favorite;

    @Expose
    private Button message;

    public Button getWink() {
        return wink;
    }

    public Button getFavorite() {
        return favorite;
    }

    public Button getMessage() {
        return message;
    }

    public static class Button {
        @Expose
        private boolean activated;

        public boolean isActivated() {
            return activated;
        }
    }
}
