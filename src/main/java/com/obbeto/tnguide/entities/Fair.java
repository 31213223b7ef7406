/*
 * Describes an exhibition venue with contact details, arrival directions, coordinates and the
 * fairs held there, and lets Android components pass it along as a Parcelable. A static table,
 * built once when the class loads, maps each venue id of the current build to a numbered list of
 * image file names, and getImages looks up the venue's id in it. writeToParcel and readFromParcel
 * must keep the same field order, because a Parcel is read back by position.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbeto.tnguide.GuideApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Fair implements Parcelable {
    public int type;
    public String id;
    public String country;
    public String title;
    public HashSet<String> searchStrings = new HashSet<>();
    public float latitude;
    public float longitude;
    public String tel;
    public String eMail;
    public String address;
    public String website;
    public String contact;
    public String arrivalAir;
    public String arrivalTrain;
    public String arrivalCar;
    public String arrivalPublic;
    public List<String> fairsAtLocation = new ArrayList<>();
    /**
     * The static block below fills it once, and every instance shares it; afterwards it is only
     * read.
     */
    private static HashMap<String, List<String>> imageMap;

    static {
        HashMap<String, List<String>> images = new HashMap<>();

        List<String> locations;
        int imagesPerLocation;
        // The build flag picks the venue ids and the image count; for "mmi" with 8 images this
        // yields mmi_1.jpg through mmi_8.jpg.
        if (GuideApplication.isMesseguideShanghai) {
            locations = Arrays.asList("sniec", "cncc", "ciec");
            imagesPerLocation = 5;
        } else {
            locations = Arrays.asList("mmi", "moc", "icm");
            imagesPerLocation = 8;
        }
        for (String location: locations) {
            List<String> imageList = new ArrayList<>();
            for (int i=1; i<=imagesPerLocation; i++) {
                imageList.add(location + "_" + i + ".jpg");
            }
            images.put(location, imageList);
        }

        imageMap = images;
    }

    public Fair() {
    }

    /**
     * Field initializers run before this body, so fairsAtLocation already holds an empty list for
     * readFromParcel to fill.
     */
    public Fair(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(id);
        parcel.writeString(country);
        parcel.writeString(title);
        // The search set travels as a Serializable object and is cast back to HashSet when read.
        parcel.writeSerializable(searchStrings);
        parcel.writeFloat(latitude);
        parcel.writeFloat(longitude);
        parcel.writeString(tel);
        parcel.writeString(eMail);
        parcel.writeString(address);
        parcel.writeString(website);
        parcel.writeString(contact);
        parcel.writeString(arrivalAir);
        parcel.writeString(arrivalTrain);
        parcel.writeString(arrivalCar);
        parcel.writeString(arrivalPublic);
        parcel.writeList(fairsAtLocation);
    }

    /**
     * Must read each value in exactly the order writeToParcel wrote it, so a new field goes at the
     * same position in both methods. readList appends to the existing list rather than replacing
     * it.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        id = in.readString();
        country = in.readString();
        title = in.readString();
        searchStrings = (HashSet<String>) in.readSerializable();
        latitude = in.readFloat();
        longitude = in.readFloat();
        tel = in.readString();
        eMail = in.readString();
        address = in.readString();
        website = in.readString();
        contact = in.readString();
        arrivalAir = in.readString();
        arrivalTrain = in.readString();
        arrivalCar = in.readString();
        arrivalPublic = in.readString();
        in.readList(fairsAtLocation, String.class.getClassLoader());
    }

    /**
     * Returns a new copy of the venue's image names, so callers can change it without touching the
     * shared table. An id with no entry, including null, gives an empty list.
     */
    public List<String> getImages(Context context) {
        List<String> result;
        if (imageMap.containsKey(id)) {
            result = new ArrayList<>();
            for (String image: imageMap.get(id)) {
                result.add(image);
            }
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Fair");
        sb.append("{type=").append(type);
        sb.append(", id='").append(id).append('\'');
        sb.append(", country_de='").append(country).append('\'');
        sb.append(", title_de='").append(title).append('\'');
        sb.append(", searchStrings=").append(searchStrings);
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", tel='").append(tel).append('\'');
        sb.append(", eMail='").append(eMail).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", website='").append(website).append('\'');
        sb.append(", contact='").append(contact).append('\'');
        sb.append(", arrivalAir_de='").append(arrivalAir).append('\'');
        sb.append(", arrivalTrain_de='").append(arrivalTrain).append('\'');
        sb.append(", arrivalCar_de='").append(arrivalCar).append('\'');
        sb.append(", arrivalPublic_de='").append(arrivalPublic).append('\'');
        sb.append(", fairsAtLocation=").append(fairsAtLocation);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Lets the platform rebuild Fair objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Fair createFromParcel(Parcel in) {
            return new Fair(in);
        }

        public Fair[] newArray(int size) {
            return new Fair[size];
        }
    };
}
