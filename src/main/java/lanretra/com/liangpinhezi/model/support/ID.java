package lanretra.com.liangpinhezi.model.support;

/**
 * Base of the server records that carry an "_id".
 */
public class ID {
    /**
     * Shared by the records that extend it, such as Article.
     */
    public String _id;
}
