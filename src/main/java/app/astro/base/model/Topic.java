package app.astro.base.model;

/** A push topic saved in TOPICSPREF/topiclist (a Gson array). */
public class Topic {
    private String topicId;
    private boolean subscribed;

    public String getTopicId() {
        return topicId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
