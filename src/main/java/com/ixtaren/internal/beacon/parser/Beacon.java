/*
 * Holds one beacon sighting (its ordered identifiers, signal readings, seen-time lists and
 * descriptive strings) and carries it between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. Equality and hashing use only the identifier list, so two sightings of the same beacon
 * with different signal values count as equal.
 */
package com.ixtaren.internal.beacon.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import identifier.Identifier;

/**
 * Class representing Beacon data.
 */
public class Beacon implements Parcelable {

    static {
        Collections.unmodifiableList(new ArrayList<>());
        Collections.unmodifiableList(new ArrayList<>());
    }

    /**
     * Android uses CREATOR to rebuild beacons, and arrays of beacons, from a Parcel through the
     * protected Parcel constructor.
     */
    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };


    protected boolean active;
    protected List<Identifier> identifiers;
    protected int rssi;
    protected int txPower;
    /**
     * Starts at -1 in the default constructor, while a parceled beacon carries whatever value was
     * written.
     */
    protected int state;
    protected List<Long> firstSeenTimes;
    protected List<Long> lastSeenTimes;
    protected String label;
    protected int sequence;
    protected int channel;
    protected String region;
    protected String beaconType;
    /**
     * Boxed so that an unknown distance can stay null; it is parceled with writeValue and
     * readValue, which preserve the null.
     */
    private Double distance;
    private int hitCount = 0;
    private int missCount = 0;

    public Beacon() {
        distance = null;
        state = -1;
        active = false;
        // The lists start empty but not null, which writeToParcel, equals and hashCode rely on.
        identifiers = new ArrayList<Identifier>(1);
        firstSeenTimes = new ArrayList<Long>(1);
        lastSeenTimes = new ArrayList<Long>(1);
    }

    protected Beacon(Parcel in) {
        int identifierCount = in.readInt();
        // Each identifier travels as its string form and is rebuilt with Identifier.parse, and the
        // count read first sizes the list.
        identifiers = new ArrayList<Identifier>(identifierCount);
        for (int i = 0; i < identifierCount; i++) {
            identifiers.add(Identifier.parse(in.readString()));
        }
        rssi = in.readInt();
        txPower = in.readInt();
        label = in.readString();
        sequence = in.readInt();
        state = in.readInt();

        int firstSeenCount = in.readInt();
        firstSeenTimes = new ArrayList<Long>(firstSeenCount);
        for (int i = 0; i < firstSeenCount; i++) {
            firstSeenTimes.add(in.readLong());
        }

        int lastSeenCount = in.readInt();
        lastSeenTimes = new ArrayList<Long>(lastSeenCount);
        for (int i = 0; i < lastSeenCount; i++) {
            lastSeenTimes.add(in.readLong());
        }

        this.channel = in.readInt();
        this.region = in.readString();
        this.beaconType = in.readString();

        // The flag is restored from a single byte, where any nonzero value means active.
        active = in.readByte() != 0;
        distance = (Double) in.readValue(Double.class.getClassLoader());
        hitCount = in.readInt();
        missCount = in.readInt();
    }

    // Text built from the identifiers and type; used for toString

    private StringBuilder buildDescription() {
        StringBuilder result = new StringBuilder();
        // Numbering starts at 1, so two identifiers A and B with type T give "id1: A id2: B type
        // T", and an empty list with no type gives an empty string.
        int idIndex = 1;
        for (Identifier id: identifiers) {
            if (idIndex > 1) {
                result.append(" ");
            }
            result.append("id"+ idIndex+": "+(id != null ? id.toString() : "null"));
            idIndex++;
        }
        if (this.beaconType != null) {
            result.append(" type "+beaconType);
        }
        return result;
    }

    /**
     * Gets the sequence number of the beacon.
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Getter for the 1st id from the beacon.
     */
    public Identifier getFirstId() {
        // Throws IndexOutOfBoundsException when the beacon has no identifiers; the second and
        // third getters likewise need at least two and three.
        return identifiers.get(0);
    }

    /**
     * Getter for the 2nd id from the beacon.
     */
    public Identifier getSecondId() {
        return identifiers.get(1);
    }


    /**
     * Getter for the 3rd id from the beacon.
     */
    public Identifier getThirdId() {
        return identifiers.get(2);
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Returns the channel of the beacon.
     */
    public int getChannel() {
        return channel;
    }

    // Beacons are equal if they have the same identifiers.
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Beacon)) {
            return false;
        }
        else {
            Beacon otherBeacon = (Beacon) other;
            // List equality compares identifiers pairwise in order, so the same ids in a different
            // order make a different beacon, and rssi, distance and the other fields are ignored.
            if (!identifiers.equals(otherBeacon.identifiers)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns the Bluetooth Received signal strength in dB.
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * Returns the discrete sighting state for this beacon
     */
    public int getState() {
        return state;
    }

    /**
     * Returns the calibrated transmission power in dB
     */
    public int getTxPower() {
        return txPower;
    }

    @Override
    public int hashCode() {
        // Derived from the identifier list alone, so beacons that are equal under equals share a
        // hash code.
        return identifiers.hashCode();
    }

    @Override
    public String toString() {
        return buildDescription().toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The size prefix tells the reader how many identifier strings follow, and a null
        // identifier is written as a null string.
        dest.writeInt(identifiers.size());
        for (Identifier id: identifiers) {
            dest.writeString(id == null ? null : id.toString());
        }
        dest.writeInt(rssi);
        dest.writeInt(txPower);
        dest.writeString(this.label);
        dest.writeInt(sequence);
        dest.writeInt(state);
        dest.writeInt(firstSeenTimes.size());
        for (Long seenTime: firstSeenTimes) {
            dest.writeLong(seenTime);
        }
        dest.writeInt(lastSeenTimes.size());
        for (Long seenTime: lastSeenTimes) {
            dest.writeLong(seenTime);
        }
        dest.writeInt(channel);
        dest.writeString(this.region);
        dest.writeString(this.beaconType);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeValue(this.distance);
        dest.writeInt(hitCount);
        dest.writeInt(missCount);
    }
}
