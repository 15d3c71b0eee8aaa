package app.im.module;

import java.util.List;

/**
 * One page of the public address book.
 */
public class PublicUserPage {
    public long totalCount;
    public List<User> publicUsers;
}
