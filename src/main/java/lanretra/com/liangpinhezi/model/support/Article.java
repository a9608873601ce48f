package lanretra.com.liangpinhezi.model.support;

/**
 * One row of the article list.
 */
public class Article extends ID {
    public String cover;
    public String name;
    public int visit;
    public int loveNumber;
    public int commentNumber;
    public boolean love;
}
