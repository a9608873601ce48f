package lanretra.com.liangpinhezi.model.support;

/**
 * The server's answer to the update check.
 */
public class AppUpdate {
    public boolean update;
    public String description;
    public String url;
    public boolean force;
}
