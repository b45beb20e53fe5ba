/*
 * Holds one SHORTCUTS row: its id, head and content text.
 */
package app.model;

public class Shortcut {
    public int id;
    public String head;
    public String content;

    public Shortcut() {
    }

    public Shortcut(String head, String content) {
        this.head = head;
        this.content = content;
    }
}
