package aconnect.lw.data.model;

/**
 * A report template offered by the server: its id and name.
 */
public class Template {
    public final String id;
    public final String name;

    public Template(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
