/*
 * User is written by Simple XML as id and desc attributes in that order, and parcelled entirely
 * through IdAndDesc.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Order;

/**
 * The user who ran a session: the user's id and login name.
 */
@Order(attributes = {"id", "desc"})
public class User extends IdAndDesc implements Parcelable {

    public User() {
    }

    public User(User user) {
        super(user);
    }

    protected User(Parcel in) {
        super(in);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    // Copies from the input-side user matrix User: its id becomes the id and its name becomes the
    // description.
    public void setUser(principle.suite.three.input.parsing.user_matrix.User user) {
        setId(user.getId());
        setDescription(user.getName());
    }
}
