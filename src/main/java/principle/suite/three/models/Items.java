/*
 * Holds three fixed values given at construction, with getters only.
 */
package principle.suite.three.models;

/**
 * A card of a menu screen: its id, title and icon.
 */
public class Items {

    private final int id;
    private final String title;
    /**
     * photoId is the int the menu uses for the card's icon.
     */
    private final int photoId;

    public Items(int id, String title, int photoId) {
        this.id = id;
        this.title = title;
        this.photoId = photoId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPhotoId() {
        return photoId;
    }
}
