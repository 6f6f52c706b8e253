/*
 * Immutable record of one beacon callback (region entry, exit, state, a ranging result, or a
 * request for running JS services to exit) that BeaconManagerModule and ProxyNotifier build
 * through the Builder. Any builder field left unset stays null, or 0 for state.
 * BeaconManagerModule's MapUtils turns each event into the map sent to JavaScript. ProxyNotifier
 * also replays buffered events to its notifiers.
 */
package prisavik.udini.reactnative.beaconManager;

import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class BeaconEvent {
    private final Type eventType;
    private final Region region;
    private final List<Beacon> beacons;
    private final int state;
    private final String serviceIdentifier;

    private BeaconEvent(Builder builder) {
        eventType = builder.eventType;
        region = builder.region;
        beacons = builder.beacons;
        state = builder.state;
        serviceIdentifier = builder.serviceIdentifier;
    }

    public Region getRegion() { return region; }

    public List<Beacon> getBeacons() { return beacons; }

    public Type getEventType() { return eventType; }

    public int getState() { return state; }

    public String getServiceIdentifier() { return serviceIdentifier; }

    @Override
    public String toString() {
        return eventType.toString();
    }

    /**
     * Package-private, so only code in this package creates events.
     */
    static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Region region;
        private List<Beacon> beacons;
        private int state;
        private Type eventType;
        private String serviceIdentifier;

        public BeaconEvent build() {
            return new BeaconEvent(this);
        }

        public Builder withEventType(Type eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder withRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder withBeacons(List<Beacon> beacons) {
            // Stores an unmodifiable view rather than a copy, so the caller must not change the
            // list afterwards. didRangeBeaconsInRegion passes a fresh ArrayList for this reason.
            this.beacons = Collections.unmodifiableList(beacons);
            return this;
        }

        public Builder withState(int state) {
            this.state = state;
            return this;
        }

        public Builder withServiceIdentifier(String serviceIdentifier) {
            this.serviceIdentifier = serviceIdentifier;
            return this;
        }
    }

    /**
     * BeaconManagerModule.sendEvent uses each constant's name unchanged as the JavaScript event
     * name, so renaming a constant renames the event.
     */
    enum Type {
        didDetermineState,
        didRange,
        didEnter,
        didExit,
        shouldExit
    }
}
