/*
 * An immutable pair of an int id and a title; both fields are set once by the constructor and only
 * read afterwards.
 */
package principle.suite.three.models;

/**
 * A card of the order management screen: its id and title.
 */
public class OrderItems {

    private final int id;
    private final String title;

    public OrderItems(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
