/*
 * Immutable holder for what a successful sign-in yields: user identity, session id and cabUrl,
 * company id and name, a map key per provider and the company's TaskIcon colours. All fields are
 * public and final and are set once by the constructor, so changing a value means building a new
 * instance.
 */
package aconnect.lw.data.model;

public class AuthResult {

    public final String userId;
    public final String userName;
    public final String userLogin;
    public final String sessionId;
    public final String cabUrl;
    public final int companyId;
    public final String companyName;
    public final String yandexMapKey;
    public final String googleMapKey;
    public final String osmMapKey;
    public final TaskIcon taskIcon;

    /**
     * Arguments are stored as given, with no null checks or parsing; companyId is the only
     * primitive, so it is the one field that cannot be null.
     */
    public AuthResult(String userId, String userName, String userLogin, String sessionId,
                      String cabUrl, int companyId, String companyName,
                      String yandexMapKey, String googleMapKey, String osmMapKey, TaskIcon taskIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userLogin = userLogin;
        this.sessionId = sessionId;
        this.cabUrl = cabUrl;
        this.companyId = companyId;
        this.companyName = companyName;
        this.yandexMapKey = yandexMapKey;
        this.googleMapKey = googleMapKey;
        this.osmMapKey = osmMapKey;
        this.taskIcon = taskIcon;
    }
}
