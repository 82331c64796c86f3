/*
 * Defines the Realm-stored user profile, keyed by a non-null string userId. It holds sign-in
 * details (provider, signedIn), profile text, location and post status. Links to the user's
 * favourite mixtapes and playlists are kept in RealmLists. The constructor creates both lists as
 * empty, so a newly built user never starts with a null list. All other members are plain
 * accessors with no validation.
 */
package com.GalmeRex.Mixtapes.model.api;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

@SuppressWarnings({"unused", "SameParameterValue"})
public class User extends RealmObject {

    // USER_ID and SIGNED_IN spell the field names "userId" and "signedIn". The PROVIDER_ strings
    // are values meant for the provider field. NULL_STRING is the four-letter word, not a null
    // reference. Unlike the others, VERIFY_CREDENTIALS_AUTH is not final and can be reassigned.
    public static final String USER_ID = "userId";
    public static final String PROVIDER_FACEBOOK = "facebook";
    public static final String PROVIDER_GOOGLE_PLUS = "googleplus";
    public static final String PROVIDER_TWITTER = "twitter";
    public static final String ANONYMOUS_USER_ID = "anonymous_user_id";
    public static String VERIFY_CREDENTIALS_AUTH = "X-Verify-Credentials-Authorization";
    public static final String NULL_STRING = "null";
    public static final String GOOGLE_PLUS_GENDER_MALE = "male";
    public static final String GOOGLE_PLUS_GENDER_FEMALE = "female";
    public static final String GOOGLE_PLUS_GENDER_OTHER = "other";
    // As the primary key, userId must be non-null and unique among stored users. Set it before the
    // object is added to the Realm.
    @Required
    @PrimaryKey
    private String userId;
    private String email;
    private String firstName;
    private String lastName;
    private String profilePicture;
    // Age, latitude and longitude are kept as text, so nothing here parses them or checks their
    // range.
    private String age;
    private String gender;
    private String provider;
    private boolean signedIn;
    // These lists hold links to Mixtape and Playlist objects, not copies of them.
    private RealmList<Mixtape> favoriteMixtapes;
    private RealmList<Playlist> playlists;
    private String latitude;
    private String longitude;
    private String  postStatus;
    public static final String SIGNED_IN = "signedIn";
    // The empty lists let callers add to getFavoriteMixtapes() or getPlaylists() on a new user at
    // once. The setters can still replace either list with null.
    public User(){
        favoriteMixtapes = new RealmList<>();
        playlists = new RealmList<>();
    }


    public String getAge() {
        return age;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getProvider() {
        return provider;
    }

    public String getUserId() {
        return userId;
    }


    public void setAge(String age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public RealmList<Mixtape> getFavoriteMixtapes() {
        return favoriteMixtapes;
    }

    public void setFavoriteMixtapes(RealmList<Mixtape> favoriteMixtapes) {
        this.favoriteMixtapes = favoriteMixtapes;
    }

    public RealmList<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(RealmList<Playlist> playlists) {
        this.playlists = playlists;
    }

    public String getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }
    // Any string is accepted here, including empty or non-numeric text.
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
