/*
 * Immutable pair of a session id and the cabUrl it belongs to, read through getters.
 */
package aconnect.lw.data.model;

public class Session {
    private final String id;
    private final String cabUrl;

    public Session(String id, String cabUrl) {
        this.id = id;
        this.cabUrl = cabUrl;
    }

    public String getId() {
        return id;
    }

    public String getCabUrl() {
        return cabUrl;
    }
}
