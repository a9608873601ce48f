/*
 * Plain holder for an article's listing data, namely cover, name, author, a description and visit,
 * comment and loveNumber counts, with a toString that prints every field.
 */
package lanretra.com.liangpinhezi.model.information;

public class Article {
    public String cover;
    public String name;
    public String author;
    public String descriptionPhone;
    public int visit;
    public int commentNumber;
    public int loveNumber;

    @Override
    public String toString() {
        return "Article{" +
                "cover='" + cover + '\'' +
                ", name='" + name + '\'' +
                ", author='" + author + '\'' +
                ", descriptionPhone='" + descriptionPhone + '\'' +
                ", visit=" + visit +
                ", commentNumber=" + commentNumber +
                ", loveNumber=" + loveNumber +
                '}';
    }
}
