/*
 * Holds a user profile record of type 1 and converts it to and from bytes. Strings are written as
 * variable-length strings, while the gender code and every date are written as variable-length
 * ints. The order runs: names, gender, birthday, city, country, created and updated dates, bio,
 * last-seen and joined dates. The read order in fromBytes must match the write order in toBytes
 * field for field.
 */
package app.model5;

import app.model6.Gender;
import app.util.StringUtils;
import app.util.ByteArrayUtils;

import java.io.IOException;
import java.util.Date;

/**
 * model
 */
public final class UserProfile extends TypedRecord {

    /** firstName */
    public String firstName;
    /** lastName */
    public String lastName;
    /** gender */
    public Gender gender;
    /** birthday */
    public Date birthday;
    /** city */
    public String city;
    /** country */
    public String country;
    /** createdAt */
    public Date createdAt;
    /** updatedAt */
    public Date updatedAt;
    /** bio */
    public String bio;
    /** lastSeen */
    public Date lastSeen;
    /** joinedAt */
    public Date joinedAt;

    public UserProfile() {
        super(1);
    }

    /**
     * Empty input gives null instead of a blank profile, and read errors propagate as IOException.
     */
    public static UserProfile fromBytes(byte[] bytes) throws IOException {
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(bytes);
        UserProfile userProfile = null;
        if (reader.hasRemaining()) {
            userProfile = new UserProfile();
            userProfile.firstName = reader.readVarString();
            userProfile.lastName = reader.readVarString();
            // Gender codes are 1 for Male and 2 for Female. Any other code, including the 0 that
            // toBytes writes for a missing gender, decodes to null.
            userProfile.gender = switch (reader.readVarInt()) {
                case 1 -> Gender.Male;
                case 2 -> Gender.Female;
                default -> null;
            };
            userProfile.birthday = StringUtils.toDate(reader.readVarInt());
            userProfile.city = reader.readVarString();
            userProfile.country = reader.readVarString();
            userProfile.createdAt = StringUtils.toDate(reader.readVarInt());
            userProfile.updatedAt = StringUtils.toDate(reader.readVarInt());
            userProfile.bio = reader.readVarString();
            userProfile.lastSeen = StringUtils.toDate(reader.readVarInt());
            userProfile.joinedAt = StringUtils.toDate(reader.readVarInt());
        }
        return userProfile;
    }

    @Override
    public final byte[] toBytes() {
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        writer.writeVarString(firstName);
        writer.writeVarString(lastName);
        // The null check comes before the switch, because switching on a null enum throws
        // NullPointerException. A null gender and any other constant both write 0.
        writer.writeVarInt((gender == null) ? 0 : switch (gender) {
            case Male -> 1;
            case Female -> 2;
            default -> 0;
        });
        writer.writeVarInt(StringUtils.toInt(birthday));
        writer.writeVarString(city);
        writer.writeVarString(country);
        writer.writeVarInt(StringUtils.toInt(createdAt));
        writer.writeVarInt(StringUtils.toInt(updatedAt));
        writer.writeVarString(bio);
        writer.writeVarInt(StringUtils.toInt(lastSeen));
        writer.writeVarInt(StringUtils.toInt(joinedAt));
        return writer.buffer.toByteArray();
    }

    /**
     * Lets a caller set any type; fromBytes uses the no-argument constructor, so parsed profiles
     * carry type 1.
     */
    public UserProfile(int type) {
        super(type);
    }
}
