/*
 * Holds a user's name, email, photo, token and app version, passed between components as a
 * Parcelable and written to Firebase through toMap. Lombok's @Data supplies getters, setters,
 * equals, hashCode and toString. The no-argument constructor and both field constructors stamp
 * dataHoraUltLogin with the current time. Neither the Parcel constructor nor writeToParcel carries
 * that field, so a copy rebuilt from a Parcel has it null, while toMap still includes it.
 */
package br.com.norterex.despesas.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.norterex.despesas.utils.Util;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class User implements Serializable, Parcelable {

    private String username;
    private String email;
    private String photo;
    private String token;
    private String versionCodeApp;
    private String versionNameApp;
    private String dataHoraUltLogin;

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

    public User() {
        this.dataHoraUltLogin = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Leaves photo null; the six-argument overload below sets it.
     */
    public User(String username, String email, String token, String versionCodeApp, String versionNameApp) {
        this.username = username;
        this.email = email;
        this.token = token;
        this.versionCodeApp = versionCodeApp;
        this.versionNameApp = versionNameApp;
        this.dataHoraUltLogin = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
    }

    public User(String username, String email, String photo, String token, String versionCodeApp, String versionNameApp) {
        this.username = username;
        this.email = email;
        this.photo = photo;
        this.token = token;
        this.versionCodeApp = versionCodeApp;
        this.versionNameApp = versionNameApp;
        this.dataHoraUltLogin = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them. Changing one side
     * without the other misaligns every later field.
     */
    public User(Parcel in) {
        this.username = in.readString();
        this.email = in.readString();
        this.photo = in.readString();
        this.token = in.readString();
        this.versionCodeApp = in.readString();
        this.versionNameApp = in.readString();
    }

    @Exclude
    public Map<String, Object> toMap() {

        HashMap<String, Object> map = new HashMap<>();

        map.put("username", this.username);
        map.put("email", this.email);
        map.put("photo", this.photo);
        map.put("token", this.token);
        map.put("versionCodeApp", this.versionCodeApp);
        map.put("versionNameApp", this.versionNameApp);
        map.put("dataHoraUltLogin", this.dataHoraUltLogin);

        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.photo);
        dest.writeString(this.token);
        dest.writeString(this.versionCodeApp);
        dest.writeString(this.versionNameApp);
    }
}
