package app.model;

/**
 * An article: from the server list (submitted, published) or a local draft (status null).
 */
public class Article {
    public int id;
    public String heading;
    public String content;
    public String date;
    public String imageUrl;
    public String status;
    public String url;
    public String rejectionReason;
}
