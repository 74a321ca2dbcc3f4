/*
 * Serializable set of seven notification settings, each a primitive int, one per notifier kind
 * named in the fields. An instance that was never filled reads 0 for every setting. Each getter
 * and setter reads or writes only its own field, so changing one setting never affects another.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

public class ProfileStatusConfig implements Serializable {

    /**
     * There is no range check: any int, including negative values, is stored by the setters and
     * returned unchanged by the getters.
     */
    int valueNotifierNewSeguidor;
    int valueNotifierNewEvent;
    int valueNotifierNewTrack;
    int valueNotifierNewExcursion;
    int valueNotifierNewInvitationEvent;
    /**
     * The two mobile settings are independent of the new-event and new-track settings above, so
     * callers must set each one explicitly.
     */
    int valueNotifierMobileEvent;
    int valueNotifierMobileTrack;

    public int getValueNotifierNewSeguidor() {
        return valueNotifierNewSeguidor;
    }

    public void setValueNotifierNewSeguidor(int valueNotifierNewSeguidor) {
        this.valueNotifierNewSeguidor = valueNotifierNewSeguidor;
    }

    public int getValueNotifierNewEvent() {
        return valueNotifierNewEvent;
    }

    public void setValueNotifierNewEvent(int valueNotifierNewEvent) {
        this.valueNotifierNewEvent = valueNotifierNewEvent;
    }

    public int getValueNotifierNewTrack() {
        return valueNotifierNewTrack;
    }

    public void setValueNotifierNewTrack(int valueNotifierNewTrack) {
        this.valueNotifierNewTrack = valueNotifierNewTrack;
    }

    public int getValueNotifierNewExcursion() {
        return valueNotifierNewExcursion;
    }

    public void setValueNotifierNewExcursion(int valueNotifierNewExcursion) {
        this.valueNotifierNewExcursion = valueNotifierNewExcursion;
    }

    public int getValueNotifierNewInvitationEvent() {
        return valueNotifierNewInvitationEvent;
    }

    public void setValueNotifierNewInvitationEvent(int valueNotifierNewInvitationEvent) {
        this.valueNotifierNewInvitationEvent = valueNotifierNewInvitationEvent;
    }

    public int getValueNotifierMobileEvent() {
        return valueNotifierMobileEvent;
    }

    public void setValueNotifierMobileEvent(int valueNotifierMobileEvent) {
        this.valueNotifierMobileEvent = valueNotifierMobileEvent;
    }

    public int getValueNotifierMobileTrack() {
        return valueNotifierMobileTrack;
    }

    public void setValueNotifierMobileTrack(int valueNotifierMobileTrack) {
        this.valueNotifierMobileTrack = valueNotifierMobileTrack;
    }
}
