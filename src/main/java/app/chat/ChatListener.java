package app.chat;

/** Told when the chat screen's work is done (ChatWindowActivity implements it). */
public interface ChatListener {
    void notifyDone();
}
