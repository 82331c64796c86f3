/*
 * Holds a user profile as a Realm object. It stores the sign-in provider and user id, name, age,
 * picture, email, gender, a post status, a signed-in flag, and latitude and longitude as text,
 * plus two RealmList relations to Mixtape and Playlist objects. Public getters and setters forward
 * to the realmGet$/realmSet$ pair, which read and write the fields on an unmanaged instance and
 * are overridden by the Realm proxy on a managed one. The string constants hold provider names,
 * gender values, field names and other keys.
 */
package galmerex.com.mixtapes.model.api;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;

public class User extends RealmObject implements UserRealmProxyInterface {

    /**
     * Provider name strings. The provider field is free text, so nothing in this class limits it
     * to these values.
     */
    public static final String PROVIDER_FACEBOOK = "facebook";
    public static final String PROVIDER_GOOGLE_PLUS = "googleplus";
    public static String VERIFY_CREDENTIALS_AUTH = "X-Verify-Credentials-Authorization";
    public static final String GOOGLE_PLUS_GENDER_MALE = "male";
    public static final String GOOGLE_PLUS_GENDER_FEMALE = "female";
    public static final String GOOGLE_PLUS_GENDER_OTHER = "other";
    /**
     * This is the four-letter text "null", not Java null. A field holding it is non-null, so a
     * null check misses it and only equals(NULL_STRING) catches it.
     */
    public static final String NULL_STRING = "null";
    public static final String PROVIDER_TWITTER = "twitter";
    /**
     * USER_ID and SIGNED_IN equal the field names userId and signedIn. ANONYMOUS_USER_ID matches
     * no field of this class.
     */
    public static final String ANONYMOUS_USER_ID = "anonymous_user_id";
    public static final String USER_ID = "userId";
    public static final String SIGNED_IN = "signedIn";


    private String userId;
    private String firstName;
    private String lastName;
    private String age;
    private String profilePicture;
    private String provider;
    private String postStatus;
    /**
     * Defaults to false, so a User built with the no-argument constructor reads as not signed in
     * until setSignedIn(true).
     */
    private boolean signedIn;
    private String email;
    private String gender;
    /**
     * Coordinates are stored as text. Any distance or range calculation must parse them and handle
     * values that do not parse.
     */
    private String latitude;
    private String longitude;

    /**
     * No initializer, so on a new unmanaged User getFavoriteMixtapes() returns null until
     * setFavoriteMixtapes is called. Adding to it before then throws NullPointerException.
     */
    private RealmList<Mixtape> favoriteMixtapes;

    /**
     * Starts as an empty RealmList, so getPlaylists() on a new unmanaged User is non-null and can
     * be added to at once.
     */
    private RealmList<Playlist> playlists = new RealmList<>();

    /**
     * Realm creates model instances itself and needs this public no-argument constructor.
     */
    public User() {

    }

    /**
     * Accessors go through the realm$ pair so a managed proxy can serve the value from the
     * database.
     */
    public String getAge() {
        return realmGet$age();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public String getGender() {
        return realmGet$gender();
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public String getProfilePicture() {
        return realmGet$profilePicture();
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setAge(String age) {
        this.realmSet$age(age);
    }

    public void setEmail(String email) {
        this.realmSet$email(email);
    }

    public void setFirstName(String firstName) {
        this.realmSet$firstName(firstName);
    }

    public void setGender(String gender) {
        this.realmSet$gender(gender);
    }

    public void setLastName(String lastName) {
        this.realmSet$lastName(lastName);
    }

    public void setProfilePicture(String profilePicture) {
        this.realmSet$profilePicture(profilePicture);
    }

    public void setProvider(String provider) {
        this.realmSet$provider(provider);
    }

    public void setUserId(String userId) {
        this.realmSet$userId(userId);
    }

    public boolean isSignedIn() {
        return realmGet$signedIn();
    }

    public void setSignedIn(boolean signedIn) {
        this.realmSet$signedIn(signedIn);
    }

    /**
     * On an unmanaged User this returns the list held in the field itself, so changes to the
     * returned list show up on this User.
     */
    public RealmList<Mixtape> getFavoriteMixtapes() {
        return realmGet$favoriteMixtapes();
    }

    /**
     * Replaces the list reference outright. Passing null makes getFavoriteMixtapes() return null
     * afterwards.
     */
    public void setFavoriteMixtapes(RealmList<Mixtape> favoriteMixtapes) {
        this.realmSet$favoriteMixtapes(favoriteMixtapes);
    }

    public RealmList<Playlist> getPlaylists() {
        return realmGet$playlists();
    }

    public void setPlaylists(RealmList<Playlist> playlists) {
        this.realmSet$playlists(playlists);
    }

    public String getPostStatus() {
        return realmGet$postStatus();
    }

    public void setPostStatus(String postStatus) {
        this.realmSet$postStatus(postStatus);
    }

    public void setLatitude(String latitude) {
        this.realmSet$latitude(latitude);
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLongitude(String longitude) {
        this.realmSet$longitude(longitude);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    @Override
    public String realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    /**
     * The raw RealmList returned here is what the typed getters pass on as RealmList<Mixtape> and
     * RealmList<Playlist> through an unchecked conversion. The compiler therefore checks no
     * element types on this path.
     */
    @Override
    public RealmList realmGet$favoriteMixtapes() {
        return favoriteMixtapes;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public RealmList realmGet$playlists() {
        return playlists;
    }

    @Override
    public String realmGet$postStatus() {
        return postStatus;
    }

    @Override
    public String realmGet$profilePicture() {
        return profilePicture;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public boolean realmGet$signedIn() {
        return signedIn;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$age(String value) {
        age = value;
    }

    @Override
    public void realmSet$email(String value) {
        email = value;
    }

    @Override
    public void realmSet$favoriteMixtapes(RealmList value) {
        favoriteMixtapes = value;
    }

    @Override
    public void realmSet$firstName(String value) {
        firstName = value;
    }

    @Override
    public void realmSet$gender(String value) {
        gender = value;
    }

    @Override
    public void realmSet$lastName(String value) {
        lastName = value;
    }

    @Override
    public void realmSet$latitude(String value) {
        latitude = value;
    }

    @Override
    public void realmSet$longitude(String value) {
        longitude = value;
    }

    @Override
    public void realmSet$playlists(RealmList value) {
        playlists = value;
    }

    @Override
    public void realmSet$postStatus(String value) {
        postStatus = value;
    }

    @Override
    public void realmSet$profilePicture(String value) {
        profilePicture = value;
    }

    @Override
    public void realmSet$provider(String value) {
        provider = value;
    }

    /**
     * Plain assignment on an unmanaged instance. setSignedIn reaches this method, and a managed
     * proxy overrides it to persist the flag.
     */
    @Override
    public void realmSet$signedIn(boolean value) {
        signedIn = value;
    }

    @Override
    public void realmSet$userId(String value) {
        userId = value;
    }
}
