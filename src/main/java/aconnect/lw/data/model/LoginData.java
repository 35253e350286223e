package aconnect.lw.data.model;

/**
 * Company, login and password as typed on the log-in screen and kept in the preferences.
 */
public class LoginData {
    public final String login;
    public final String password;
    public final String company;

    public LoginData(String login, String password, String company) {
        this.login = login;
        this.password = password;
        this.company = company;
    }
}
